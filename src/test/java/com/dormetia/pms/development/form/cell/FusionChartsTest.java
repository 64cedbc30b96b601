package com.dormetia.pms.development.form.cell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.FormFixture;
import com.dormetia.pms.platform.webapp.WebApp;

/**
 * FusionCharts cell: the page script asks through Invoke for the chart's data XML, built from the SQL parts in the
 * cell's ASSITINFO (a one-series chart: name/value sets; any other chart type: categories and one dataset per column).
 */
public class FusionChartsTest {
	static final String C = "com.dormetia.pms.development.form.cell.FusionCharts", P = "\"FC-CHART\"";

	@BeforeClass
	public static void fixture() throws Exception {
		WebApp.start();
		WebApp.login("admin", "888888");
		DbOper.executeNonQuery("defaultds", new String[] {
				"CREATE TABLE dbo.T_FCDATA (REGION VARCHAR(20), Y2023 INT, Y2024 INT)",
				"INSERT INTO dbo.T_FCDATA VALUES ('N',30,40),('S',50,10)",
				"CREATE TABLE dbo.T_REGION (CODE VARCHAR(10), TEXT VARCHAR(50))",
				"INSERT INTO dbo.T_REGION VALUES ('N','North'),('S','South')",
				"INSERT INTO dbo.JXD7_XT_ATTRIMEAN (MEANID,MEANNAME,MEANTYPE,DATASOURCENAME,ASSITINFO) VALUES"
						+ " ('M-REGION','region','DropDown','defaultds','[\"\",\"CODE\",\"TEXT\",\"[S].T_REGION\",\"\"]')",
				// the FusionCharts cell is a user-defined cell type (above 10000), registered with its class
				"INSERT INTO dbo.JXD7_PM_UD_CELL (CELL_TYPE_ID, JAVA_CLASS) VALUES ('10071', '" + C + "')" });
		FormFixture.pattern("FC-CHART", "T_FCFORM", "NOTE VARCHAR(50)");
		FormFixture.cell("FC-CHART", 1, 10071, null, "[\"Sales\",\"Region\",\"Amount\",0,\"FCF_Column3D.swf\",0,12,"
				+ "\"REGION, Y2023+Y2024\",\"dbo.T_FCDATA\",\"\",\"ORDER BY REGION\",\"M-REGION\"]", null, null);
		FormFixture.cell("FC-CHART", 2, 10071, null, "[\"Years\",\"Region\",\"Amount\",0,\"FCF_MSColumn3D.swf\",0,12,"
				+ "\"REGION, Y2023, Y2024\",\"dbo.T_FCDATA\",\"Y2024>0\",\"ORDER BY REGION\"]", null, null);
	}

	static final String HEAD = "<graph xAxisName='Region' yAxisName='Amount' caption='Sales' decimalPrecision='0' showNames='1'"
			+ " yAxisMinValue=\"5\" formatNumberScale=\"0\" rotateYAxisName='0' baseFont='*' baseFontColor='008E8E' baseFontSize='12'>";

	/** The XML the Invoke answer carries (the font name, 宋体, is left out: the answer comes in GBK). */
	static String xml(String method, String... args) throws Exception {
		String answer = WebApp.invoke(C, method, args);
		assertTrue(answer, answer.startsWith("JSClass.extend({\"success\":true,\"msg\":\"\",\"value\":\""));
		String xml = answer.replace("\\\"", "\"").replace("<\\/", "</");
		xml = xml.substring(xml.indexOf("<graph"), xml.lastIndexOf("</graph>") + 8);
		return xml.replaceFirst("baseFont='[^']*'", "baseFont='*'");
	}

	/** One series: a set per row, the name shown through the field meaning, coloured in turn. */
	@Test
	public void oneSeriesXml() throws Exception {
		assertEquals(HEAD + "<set name=\"North\" value=\"70\" color=\"AFD8F8\" hoverText=\"North\" />"
				+ "<set name=\"South\" value=\"60\" color=\"F6BD0F\" hoverText=\"South\" /></graph>",
				xml("getDataXmlString", P, "1"));
	}

	/** Several series (a multi-series type), with the page's extra condition. */
	@Test
	public void multiSeriesXmlWithAddedQuery() throws Exception {
		assertEquals(HEAD.replace("Sales", "Years") + "<categories font=\"Arial\" fontSize=\"11\" fontColor=\"000000\">"
				+ "<category name=\"S\" /></categories><dataset seriesname=\"Y2023\" color=\"AFD8F8\"><set value=\"50\"/></dataset>"
				+ "<dataset seriesname=\"Y2024\" color=\"F6BD0F\"><set value=\"10\"/></dataset></graph>",
				xml("getDataXmlStringAddQuery", P, "2", "\"REGION='S'\""));
	}
}
