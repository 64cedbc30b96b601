/*
 * Exercises the WeChat to-do push end to end. start() builds the shared LEAVE and JOINT flows,
 * gives u2 and u3 job numbers, and writes WeChat config onto node 2 of flows F1 and F2. Each test
 * then starts an instance and compares what the stub received, read through messages(), with what
 * JXD7_WF_WECHARTWAITDO holds. The static page URL is shared: start() stores it as the node's
 * link, and the first test rebuilds the expected link from it.
 */
package com.dormetia.pms.platform.workflow.bo;

import static com.dormetia.pms.platform.workflow.service.LeaveFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.webapp.WebApp;
import com.dormetia.pms.platform.workflow.service.LeaveFlow;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * WeChat to-do push: a submit that reaches a node with WeChat to-do config (JXD7_WF_FLOWNODE.WECHART) sends each
 * receiver, by job number, a message through the WeChat stand-in and keeps it in JXD7_WF_WECHARTWAITDO.
 * LEAVE: Approve (u2) sends a news message with a link; JOINT: Sign (u2, u3) a text message, u3 filtered out.
 */
public class FlowWeChartBoTest {
	/**
	 * Link of the flow page on the running application, set once in start() after WebApp.portIn,
	 * because it contains WebApp.port.
	 */
	static String page;

	@BeforeClass
	public static void start() throws Exception {
		// The flows and their nodes must exist before the UPDATEs below, which would otherwise
		// match no rows.
		LeaveFlow.create();
		WebApp.portIn("weChat.properties");
		page = "http://localhost:" + WebApp.port + "/pms/weChatPage/flow.do";
		// Job numbers are what messages are addressed to (touser), so u2 gets J002 and u3 gets
		// J003. F1 node 2 gets a news config with a link, an image and button flags, and its title
		// holds the [flow.param.DAYS] placeholder. F2 node 2 gets a text-only config whose
		// sqlLimit excludes u3. The doubled quotes in ''u3'' escape the quote in SQL, so the
		// stored JSON reads U.USERCODE <> 'u3'.
		String[] sql = { "UPDATE JXD7_XT_USER SET JOBNUMBER='J002' WHERE USERID='" + U2 + "'",
				"UPDATE JXD7_XT_USER SET JOBNUMBER='J003' WHERE USERID='" + U3 + "'",
				"UPDATE JXD7_WF_FLOWNODE SET WECHART='{\"appId\":\"1000002\",\"waitDo\":{\"isValid\":1,\"title\":\"Leave of [flow.param.DAYS] days\","
						+ "\"Content\":\"Please approve\",\"urllink\":\"" + page + "\",\"Imagelink\":\"/img/leave.png\",\"butons\":{\"bs\":1,\"bu\":1,\"bd\":0,\"bl\":0}}}'"
						+ " WHERE FLOWID='F1' AND FLOWNODEID=2",
				"UPDATE JXD7_WF_FLOWNODE SET WECHART='{\"appId\":\"1000002\",\"waitDo\":{\"isValid\":1,\"title\":\"Joint\",\"Content\":\"Please sign\","
						+ "\"sqlLimit\":\"U.USERCODE <> ''u3''\"}}' WHERE FLOWID='F2' AND FLOWNODEID=2" };
		for (int i = 0; i < sql.length; i++)
			DbOper.executeNonQuery("defaultds", sql[i]);
	}

	/** The messages the stand-in received so far whose text or description is the given one. */
	static JSONArray messages(String text) throws Exception {
		// Reads every message the stub has collected and keeps only those containing the given
		// text. The list is not cleared here, so each test filters on a text that only its own
		// node sends.
		JSONArray all = JSONArray.fromObject(WebApp.get("/wechat-stub/messages")), found = new JSONArray();
		for (int i = 0; i < all.size(); i++) {
			JSONObject m = all.getJSONObject(i);
			// Matching the quoted text finds it as a whole JSON string value, so "Please approve"
			// does not match a value that merely contains those words.
			if (m.toString().contains("\"" + text + "\""))
				found.add(m);
		}
		return found;
	}

	@Test
	public void theApproverGetsANewsMessageWithTheLinkUntilHeHasApproved() throws Exception {
		// DAYS 5 is more than 3, so the instance goes to node 2, where u2 is the receiver and F1's
		// news config applies.
		String id = LeaveFlow.start("LEAVE", "5");
		JSONArray sent = messages("Please approve");
		assertEquals(1, sent.size());
		JSONObject m = sent.getJSONObject(0);
		assertEquals("J002", m.getString("touser"));
		assertEquals("news", m.getString("msgtype"));
		assertEquals("1000002", m.getString("agentid"));
		JSONObject article = m.getJSONObject("news").getJSONArray("articles").getJSONObject(0);
		// The placeholder is filled from the started parameter: "Leave of [flow.param.DAYS] days"
		// with DAYS 5 gives "Leave of 5 days".
		assertEquals("Leave of 5 days", article.getString("title"));
		assertEquals("/img/leave.png", article.getString("picurl"));
		// The node instance id is taken from the stored to-do row, so the expected link does not
		// depend on how ids are numbered.
		Object node = one("SELECT NODEINSTANCEID FROM JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID='" + id + "' AND RECEIVER='" + U2 + "'");
		// Expected link: the page, then flowInsId made of the flow instance id directly followed
		// by the node instance id, then the butons flags bs, bu, bd and bl (1, 1, 0, 0) from the
		// node config.
		String link = page + "?flowInsId=" + id + node + "&bs=1&bu=1&bd=0&bl=0";
		// The message URL wraps that link in the stub's OAuth2 authorize address, URL-encoded as
		// redirect_uri, and more parameters follow it; the trailing & makes sure the whole encoded
		// link matched.
		assertTrue(article.getString("url"), article.getString("url").contains("/pms/wechat-stub/connect/oauth2/authorize?appid=stub-corp&redirect_uri="
				+ URLEncoder.encode(link, "UTF-8") + "&"));
		assertEquals(link, one("SELECT URL FROM JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID='" + id + "'"));
		assertEquals("Leave of 5 days", one("SELECT TITLE FROM JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID='" + id + "'"));
		// Submitting node 2 as its receiver removes every WeChat to-do row of the instance.
		as("u2"); // approved: the WeChat to-do is done
		ok(WebApp.invoke(FI, "submit", q(id), "1", "null", "false"));
		assertEquals("0", String.valueOf(one("SELECT COUNT(*) FROM JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID='" + id + "'")));
	}

	@Test
	public void aNodeWithoutLinkSendsTextOnlyToTheReceiversItsFilterKeeps() throws Exception {
		// Both u2 and u3 are chosen as receivers of node 2, so only the sqlLimit filter can keep
		// u3 from getting a message.
		String id = LeaveFlow.start("JOINT", "1", "{'2':['" + U2 + "','" + U3 + "']}");
		JSONArray sent = messages("Please sign");
		assertEquals(1, sent.size());
		assertEquals("J002", sent.getJSONObject(0).getString("touser"));
		assertEquals("text", sent.getJSONObject(0).getString("msgtype"));
		// Only u2's row is stored, so the filter governs both the send and the WeChat to-do table.
		assertEquals("[{RECEIVER=" + U2 + "}]", DbOper.executeList("defaultds", "SELECT RECEIVER FROM JXD7_WF_WECHARTWAITDO WHERE FLOWINSTANCEID='" + id + "'").toString());
		assertEquals("[{RECEIVER=" + U2 + "}, {RECEIVER=" + U3 + "}]", todo(id)); // the platform's own to-dos are not filtered
	}
}
