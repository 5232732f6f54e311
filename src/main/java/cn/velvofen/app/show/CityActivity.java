package cn.velvofen.app.show;

import cn.velvofen.app.city.CityListActivity;
import cn.velvofen.app.util.Config;

/**
 * The city picker of the lists filtered by city: the chosen city becomes the current city
 * (Config.cityName, Config.cityDist), which the calling screens read when it returns.
 */
public class CityActivity extends CityListActivity {

	@Override
	protected void onCityChosen(String name, String code) {
		Config.cityName = name;
		Config.cityDist = code;
	}
}
