/*
 * Checks JSONDataForm's static readers on raw reply strings: the result code, the pd page map and
 * the listdata rows, and what each reader gives when a part is missing.
 */
package cn.velvofen.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules every list screen applies to a server reply. */
public class JSONDataFormTest {

	@Test
	public void readsResultPageAndTopLevelListdata() {
		String reply = "{\"result\":\"01\",\"pd\":{\"currentPage\":2,\"totalPage\":3},"
				+ "\"listdata\":[{\"title\":\"a\"},{\"title\":\"b\"}]}";
		assertEquals("01", JSONDataForm.getDataResult(reply));
		Map<String, Object> pd = JSONDataForm.getDataPage(reply);
		assertEquals("3", pd.get("totalPage").toString());
		List<Map<String, Object>> rows = JSONDataForm.getDataFromServer(reply);
		assertEquals(2, rows.size());
		assertEquals("b", rows.get(1).get("title"));
	}

	/**
	 * A numeric result comes back as its number's text, so 1 reads as "1". Without pd or listdata,
	 * each reader gives null rather than an empty value.
	 */
	@Test
	public void numericResultLosesItsLeadingZeroAndMissingPartsGiveNull() {
		String reply = "{\"result\":1}";
		assertEquals("1", JSONDataForm.getDataResult(reply));
		assertNull(JSONDataForm.getDataPage(reply));
		assertNull(JSONDataForm.getDataFromServer(reply));
		assertNull(JSONDataForm.getDataFromServer(reply, "rows"));
	}
}
