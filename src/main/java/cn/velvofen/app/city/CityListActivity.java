package cn.velvofen.app.city;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.velvofen.app.R;

/**
 * The city picker: a list of the cities that ship with the app. A tap returns the city as the
 * "cityname" extra with RESULT_OK; back returns nothing.
 */
public class CityListActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_list);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getResources()
						.getStringArray(R.array.city_names)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = (String) l.getItemAtPosition(position);
		onCityChosen(name, getResources().getStringArray(R.array.city_codes)[position]);
		Intent data = new Intent();
		data.putExtra("cityname", name);
		setResult(RESULT_OK, data);
		finish();
	}

	/** Called with the chosen city and its district code before the result is returned. */
	protected void onCityChosen(String name, String code) {
	}

	/** The district code of a city of the list, or null when the list does not hold it. */
	static String codeOf(Context context, String name) {
		String[] names = context.getResources().getStringArray(R.array.city_names);
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return context.getResources().getStringArray(R.array.city_codes)[i];
			}
		}
		return null;
	}
}
