/*
 * Builds the nodes of a configured data tree, either as TreeNodeBean arrays or as JavaScript
 * appended to a StringBuffer, from link settings that init pulls from TreeDaoBean for one app id.
 * getLinkAppRootNodeArray queries the top-level rows and hands each row to
 * getLinkAppTableNodeArray. That method walks the child link configs merged by getLinkAppTable and
 * produces plain row nodes, value-group nodes or pipe-separated attach-group nodes, the last with
 * help from createAttachGroupNode. Before nodes are emitted, getHasChildNodesSheetID fills the
 * shared m_hasChildsMap, so each node can be marked as having children or not. A non-null
 * loadedNodeInfo, or createAllNode true, makes the recursion descend through every level at once;
 * otherwise child slots are left empty for a later call.
 */
package com.dormetia.pms.platform.form.dao;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.model.LinkApp;
import com.dormetia.pms.platform.form.model.LinkAppTable;
import com.dormetia.pms.platform.form.model.TreeDaoBean;
import com.dormetia.pms.platform.form.model.TreeNodeBean;
import com.dormetia.pms.platform.form.sql.PatternSql;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class TreeDao extends BaseClass
{
	private static final long serialVersionUID = 1L;
	/**
	 * Log entries from this class are written under the PatternDao logger category, not under
	 * TreeDao's.
	 */
	private static Logger daoLogger = Logger.getLogger(PatternDao.class);
	/**
	 * Every SQL text this class runs starts from the PatternSql helper that BeanFactory returns
	 * for the given data source name; the method is static, so the static query method can use it
	 * too.
	 */
	private static PatternSql getSqlHelper(String m_dataSourceName)
	{
		return (PatternSql) BeanFactory.getSqlInstance(TreeDao.class,
				"PatternSql", m_dataSourceName);
	}
	
	/**
	 * App-level settings (APPNAME, TABLEID, DATASOURCENAME, PICPATH and others) read by
	 * getLinkApp; init replaces it wholesale with the map held in TreeDaoBean.
	 */
	private HashMap m_appMap = new HashMap();
	/**
	 * Link rows, each a map carrying LINKID and PTABLEID; getLinkAppTable scans it to find the
	 * links that hang below a table or that match a link id.
	 */
	private List m_appLinkList = new ArrayList();
	/**
	 * Link-table rows, each a map with LINKID and TABLEID plus display settings; getLinkAppTable
	 * merges one of these into the matching link row.
	 */
	private List m_appTableList = new ArrayList();
	/**
	 * 关联id 关联Dao初始化时，数据从TreeDaoBean中获取
	 */
	private String m_appId = "";

	/**
	 * Map, 保存有子节点的对象Id
	 * key为 表Id_linkId_isGroup_ 加上 sheetId
	 */
	private HashMap m_hasChildsMap = new HashMap();
	/**
	 * Built lazily by getLinkApp from m_appMap and then reused; it stays null until getLinkApp is
	 * first called with a non-empty m_appId.
	 */
	private LinkApp linkApp = null;

	/**
	 * Loads the configuration for appId at once. If TreeDaoBean has nothing for it, m_appId is
	 * reset to "", so getLinkApp returns null and the instance holds no app.
	 */
	public TreeDao(String appId)
	{
		m_appId = appId;
		if (!init())
		{
			m_appId = "";
		}
	}
	/**
	 * init 初始化 从TreeDaoBean中读取
	 */
	public boolean init()
	{
		// Clearing first means a failed lookup leaves empty collections instead of data from an
		// earlier app.
		m_appMap.clear();
		m_appLinkList.clear();
		m_appTableList.clear();

		TreeDaoBean treeDaoBean = TreeDaoBean.getTreeDaoBean(m_appId);
		if (treeDaoBean != null)
		{
			// m_appMap must be assigned before getLinkApp runs, because getLinkApp reads all its
			// values from that map; getLinkApp builds a new LinkApp only while the linkApp field
			// is still null.
			m_appMap = treeDaoBean.getM_appMap();
			getLinkApp();
			m_appLinkList = treeDaoBean.getM_appLinkList();
			m_appTableList = treeDaoBean.getM_appTableList();
			return true;
		}
		return false;
	}

	/**
	 * getLinkAppRootNodeArray 获取根节点数组
	 */
	public TreeNodeBean[] getLinkAppRootNodeArray(LinkApp linkApp,
			boolean createAllNode, StringBuffer script, boolean outputJS)
	{
		// Returns one node per row of the root query. When outputJS is true, the nodes are written
		// into script instead and the returned array is empty. createAllNode true also builds
		// every descendant right away.
		String sql = getSqlHelper(linkApp.getDataSourceName())
				.getLinkAppRootNodeSQL(linkApp);

		// 缓存时嵌入此key
		String nodeKey = linkApp.getTableId() + "__0_";
		// nodeKey equals the key getHasChildNodesSheetID forms for linkId "" and isGroup "0", so
		// appending a sheet id asks whether that root row has children. In full mode a single call
		// caches the flags for every row; in incremental mode a separate query runs per row inside
		// the loop.
		if (createAllNode)// 全量创建
		{
			getHasChildNodesSheetID(linkApp.getTableId(), "", "0", "", null,
					null, null, null);
		}

		// Starts with room for 1000 nodes; growNodeArray doubles the capacity when it is full, and
		// the array is trimmed to curLen before returning.
		TreeNodeBean[] rootNodeArray = new TreeNodeBean[1000];
		int curLen = 0;

		try
		{
			// StringTool.replaceKeyWord is applied to every SQL text before it runs, here and in
			// the other queries.
			sql = StringTool.replaceKeyWord(sql);
			RowSet rs = DbOper.executeQuery(linkApp.getDataSourceName(), sql);
			String value = "";
			String id, name, nodeGuid;
			while (rs.next())
			{
				// Each row must expose a SHEETID column; it becomes the node's objectId and, for
				// child lookups, the parent sheet id.
				id = rs.getString("SHEETID");
				// The name setting may be a single column name or a template with [COLUMN] tokens;
				// getNodeShowName resolves either form against the current row.
				name = this.getNodeShowName(rs, linkApp.getNameColumn());
				// The client keys nodes by this fresh guid rather than by objectId, and children
				// name it as their parentId.
				nodeGuid = Guid.create();// 为每个节点创建一个唯一的guid

				if (!createAllNode)
				{
					// Incremental mode queries the child tables for this row only: the app's table
					// name and key column serve as parent table, link column and key column, and
					// id serves as parent sheet id. Because parentTableName is non-null, the
					// cached shortcut in getHasChildNodesSheetID is bypassed and the query runs
					// for every row.
					this.getHasChildNodesSheetID(linkApp.getTableId(), "", "0",
							linkApp.getDataUserName(), linkApp.getTableName(),
							linkApp.getKeyColumn(), linkApp.getKeyColumn(), id);
				}

				if (outputJS)// 直接输出js代码
				{
					// Writes a statement sequence that fills a client-side nodeInfo object for
					// this row; text values pass through StringTool.toJson twice.
					script.append("nodeInfo=new TreeNode();");
					script.append("nodeInfo.objectId='").append(toJsText(id)).append("';");
					script.append("nodeInfo.id='").append(nodeGuid).append(
							"';");// 为每个节点创建一个唯一的guid
					script.append("nodeInfo.text='").append(
							StringTool.toJson(StringTool.toJson(name)))
							.append("';");
					script.append("nodeInfo.tableId='").append(
							linkApp.getTableId()).append("';");
					script.append("nodeInfo.parentObjectId='';");// 顶层节点无父节点
					script.append("nodeInfo.parentId='';");// 顶层节点无父节点guid
					script.append("nodeInfo.isShowInfo='").append(
							linkApp.getIsShowInfo()).append("';");
					script.append("nodeInfo.infoFormId='").append(
							linkApp.getInfoFormID()).append("';");
					script.append("nodeInfo.infoShowProjectId='").append(
							linkApp.getInfoShowProject()).append("';");

					// isGetData tells the client whether the children are already included (true
					// in full mode) or must be requested later.
					if (createAllNode)// 全量创建
						script.append("nodeInfo.isGetData=true;");
					else
						// 增量创建
						script.append("nodeInfo.isGetData=false;");

					// A row counts as a parent when its own sheet id was cached, or when the
					// AllSheetIDContains marker exists for this table; childs becomes an empty
					// array for parents and null for leaves.
					if (this.m_hasChildsMap.containsKey(nodeKey + id)
							|| this.m_hasChildsMap.containsKey(nodeKey
									+ "AllSheetIDContains"))
					{
						// 子节点不为空
						script
								.append("nodeInfo.childs=new Array();");
					}
					else
					{
						// 子节点为空
						script.append("nodeInfo.childs=null;");
					}

					// Without a configured picture, the default folder image is used for iconSrc
					// and miniIconSrc is not written. A configured path is resolved as a template
					// against the row, e.g. "/img/[TYPE].gif" with TYPE = "a" gives "/img/a.gif".
					String picPath = linkApp.getPicPath();
					if (picPath == null || picPath.length() == 0)
					{
						picPath = "/pms/platform/image/folder2.gif";
					}
					else
					{
						script.append("nodeInfo.miniIconSrc='").append(
								Global.getName()).append(
								toJsText(this.getNodeShowName(rs, picPath))).append("';");
					}
					script.append("nodeInfo.iconSrc='").append(Global.getName())
							.append(toJsText(this.getNodeShowName(rs, picPath))).append(
									"';");

					// 节点中添加其他任意字段
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					{
						// Every column other than SHEETID and SHEETNAME is copied as a string
						// property named after the column, with null values as "". After the
						// double JSON escaping, each single quote is replaced by two backslashes
						// followed by a quote.
						String key = rs.getMetaData().getColumnName(i);
						// 已在上面处理过
						if (key.equals("SHEETID") || key.equals("SHEETNAME"))
							continue;

						Object o = rs.getObject(key);
						if (o != null)
						{
							value = o.toString();
						}
						else
						{
							value = "";
						}
						script.append("nodeInfo.").append(key).append("='")
								.append(
										StringTool.toJson(
												StringTool.toJson(value))
												.replaceAll("'", "\\\\\\\\'"))
								.append("';");
					}

					// 添加到js节点集合中
					script.append(linkApp.getJsName()).append(
							"._nodeInfoArray.push(nodeInfo);");
					// Root nodes go into both _nodeInfoArray and _nodeArray (keyed by guid) on the
					// JavaScript object named by getJsName().
					script.append(linkApp.getJsName()).append("._nodeArray['")
							.append(nodeGuid).append("']=nodeInfo;");

					// The recursion runs only in full mode and only for rows with children. It
					// passes linkId "" and isGroup "0", so getLinkAppTable selects every link
					// whose parent table is the app's table; the new map only signals full mode to
					// the callee.
					if (createAllNode
							&& (this.m_hasChildsMap.containsKey(nodeKey + id) || this.m_hasChildsMap
									.containsKey(nodeKey
											+ "AllSheetIDContains")))
					{
						HashMap loadedNodeInfo = new HashMap();

						// 全量创建
						if (createAllNode)
						{
							this.getLinkAppTableNodeArray(linkApp.getAppId(),
									linkApp.getDataSourceName(), linkApp
											.getTableId(), "", id, linkApp
											.getCellId(), "0", "",
									loadedNodeInfo, script, nodeGuid, true);
						}

					}

					// Skips the bean-building code below, so in JS mode nothing is added to
					// rootNodeArray and the method returns an empty array.
					continue;
				}

				// Makes sure slot curLen exists before it is written; e.g. the 1001st row turns a
				// 1000-slot array into one with 2000 slots.
				rootNodeArray = growNodeArray(rootNodeArray, curLen);
				rootNodeArray[curLen] = new TreeNodeBean();

				rootNodeArray[curLen].setObjectId(id);
				rootNodeArray[curLen].setId(nodeGuid);// 为每个节点创建一个唯一的guid
				rootNodeArray[curLen].setText(name);
				rootNodeArray[curLen].setTableId(linkApp.getTableId());
				rootNodeArray[curLen].setParentObjectId("");
				rootNodeArray[curLen].setParentId("");// 顶层节点无父节点guid
				rootNodeArray[curLen].setIsShowInfo(linkApp.getIsShowInfo());
				rootNodeArray[curLen].setInfoFormId(linkApp.getInfoFormID());
				rootNodeArray[curLen].setInfoShowProjectId(linkApp
						.getInfoShowProject());

				if (createAllNode)// 全量创建
					rootNodeArray[curLen].setGetData(true);
				else
					// 增量创建
					rootNodeArray[curLen].setGetData(false);

				// Uses the same parent test as the JS branch: an empty child array marks an
				// unloaded parent and null a leaf, and full mode replaces the empty array with the
				// real children below.
				if (this.m_hasChildsMap.containsKey(nodeKey + id)
						|| this.m_hasChildsMap.containsKey(nodeKey
								+ "AllSheetIDContains"))
				{
					// 子节点不为空
					rootNodeArray[curLen].setChilds(new TreeNodeBean[0]);
				}
				else
				{
					// 子节点为空
					rootNodeArray[curLen].setChilds(null);
				}

				// Same icon rule as the JS branch: the default image applies only to iconSrc.
				String picPath = linkApp.getPicPath();
				if (picPath == null || picPath.length() == 0)
				{
					picPath = "/pms/platform/image/folder2.gif";
				}
				else
				{
					rootNodeArray[curLen]
							.setMiniIconSrc(Global.getName()
									+ this.getNodeShowName(rs, picPath));
				}
				rootNodeArray[curLen].setIconSrc(Global.getName()
						+ this.getNodeShowName(rs, picPath));

				// 节点中添加其他任意字段
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					String key = rs.getMetaData().getColumnName(i);
					// 已在上面处理过
					if (key.equals("SHEETID") || key.equals("SHEETNAME"))
						continue;

					Object o = rs.getObject(key);
					if (o != null)
					{
						value = o.toString();
					}
					else
					{
						value = "";
					}
					// attachField carries the extra columns on the bean, as the JS branch writes
					// them as properties, but without the quote escaping.
					rootNodeArray[curLen].attachField.put(key, value);
				}

				if (createAllNode)
				{
					if (this.m_hasChildsMap.containsKey(nodeKey + id)
							|| this.m_hasChildsMap.containsKey(nodeKey
									+ "AllSheetIDContains"))
					{
						HashMap loadedNodeInfo = new HashMap();

						// 全量创建
						if (createAllNode)
						{
							// The children are built as beans (outputJS false) under this node's
							// guid; no branch writes to script when outputJS is false.
							TreeNodeBean[] childNodes = this
									.getLinkAppTableNodeArray(linkApp
											.getAppId(), linkApp
											.getDataSourceName(), linkApp
											.getTableId(), "", id, linkApp
											.getCellId(), "0", "",
											loadedNodeInfo, script, nodeGuid,
											false);
							rootNodeArray[curLen].setChilds(childNodes);
						}

					}
				}
				curLen++;
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a query error, is logged, and the nodes collected up to that
			// point are still returned.
			e.printStackTrace();
			daoLogger.error("getLinkAppRootNode(LinkApp linkApp)报错："
					+ e.getMessage());
		}

		// 将rootNodeArray中的对象放到数组中
		TreeNodeBean[] curRootArray = new TreeNodeBean[curLen];
		// Copies exactly curLen entries, dropping the unused capacity.
		for (int i = 0; i < curLen; i++)
		{
			curRootArray[i] = rootNodeArray[i];
		}

		// 返回结果
		return curRootArray;
	}

	/**
	 * getLinkAppTableNodeArray 获取子节点名称
	 * 
	 * @param parentNodeGuid
	 *            父节点的guid
	 * @param isGroup
	 *            是否获取分组子节点
	 * @param gId
	 *            分组id
	 * @param outputJS
	 *            是否直接输出js脚本，为true时将直接输出js代码
	 * @param cellId
	 *            单元格Id
	 */
	public TreeNodeBean[] getLinkAppTableNodeArray(String appId,
			String dataSourceName, String tableId, String linkId,
			String sheetId, int cellId, String isGroup, String gId,
			HashMap loadedNodeInfo, StringBuffer script,
			String parentNodeGuid, boolean outputJS)
	{
		// Returns the child nodes below sheetId. With isGroup "0" it covers every link config
		// under tableId; with isGroup "1" it covers the single config of linkId, and gId carries
		// the group value. Each config is handled as direct rows, value groups or attach groups.
		// In JS mode the result array is always empty and all output goes to script.
		LinkAppTable lat = null;
		List list = new ArrayList();
		List latList = null;
		RowSet rs = null;
		HashMap tmpMap = null;

		// Each entry is a link row merged with its link-table row; see getLinkAppTable.
		latList = this.getLinkAppTable(tableId, linkId, isGroup);
		for (int i = 0; i < latList.size(); i++)
		{
			tmpMap = (HashMap) latList.get(i);
			lat = new LinkAppTable();
			lat.setAppId(m_appId);
			lat.setTableId((String) tmpMap.get("TABLEID"));
			lat.setTableName((String) tmpMap.get("TABLENAME"));
			lat.setAttColumn((String) tmpMap.get("ATTCOLUMN"));
			lat.setAttTable((String) tmpMap.get("ATTTABLE"));
			lat.setFilter((String) tmpMap.get("FILTER"));
			lat.setOrderBy((String) tmpMap.get("ORDERBY"));
			lat.setNameColumn((String) tmpMap.get("SHOWNAMECOL"));
			lat.setKeyColumn((String) tmpMap.get("PKCOL"));
			lat.setPicPath((String) tmpMap.get("PICPATH"));
			lat.setTableName((String) tmpMap.get("TABLENAME"));
			lat.setDataUserName((String) tmpMap.get("DATAUSERNAME"));
			lat.setLinkColumn((String) tmpMap.get("LINKCOLUMNID"));
			lat.setLinkId((String) tmpMap.get("LINKID"));

			// ISSHOWINFO is parsed as an int with no null check here, so the merged map must carry
			// a numeric string for it.
			lat.setIsShowInfo(Integer
					.parseInt((String) tmpMap.get("ISSHOWINFO")));
			lat.setInfoFormID((String) tmpMap.get("INFOFORMID"));
			lat.setInfoShowProject((String) tmpMap.get("INFOJMID"));
			lat.setLimitId((String) tmpMap.get("LIMITINFO"));

			// SHOWTYPE is read only for non-group calls; when isGroup is "1", showType is not set
			// from the map.
			if (!"1".equals(isGroup))
				lat
						.setShowType(Integer
								.parseInt((String) tmpMap.get("SHOWTYPE")));
			lat.setGroupColumn((String) tmpMap.get("GROUPCOLUMN"));
			lat.setGroupOrderby((String) tmpMap.get("GROUPORDERBY"));
			// A missing ATTGROUP becomes "", so the later length checks can tell attach-group
			// configs apart without a null test.
			if (tmpMap.get("ATTGROUP") == null)
			{
				lat.setAttachGroup("");
			}
			else
			{
				lat.setAttachGroup((String) tmpMap.get("ATTGROUP"));
			}

			list.add(lat);
		}

		StringBuffer[] arrSB = new StringBuffer[list.size()];

		TreeNodeBean[] nodeArray = new TreeNodeBean[1000];
		int curLen = 0;

		// 附加分组节点缓存
		String[] attachGroupNodeText = new String[list.size()];
		// Texts of the attach-group nodes already written in JS mode. They let each first-level
		// attach group be written once per call, because no bean array is filled in that mode.
		int curAttachGroupNodeText = 0;

		if (list.size() != 0)
		{
			for (int j = 0; j < list.size(); j++)
			{
				lat = (LinkAppTable) list.get(j);
				if (lat != null)
				{
					arrSB[j] = new StringBuffer();

					// Direct mode turns each row of the child query into one node. Full mode loads
					// the child flags for the whole child table once, cached by the marker in
					// getHasChildNodesSheetID. Incremental mode queries only the children of
					// sheetId, using the config's link and key columns. Either way the key uses
					// linkId "" and isGroup "0", matching nodeKey.
					if (SheetConstants.LINK_SHOW_TYPE.isDirect(lat
							.getShowType())) // showtype=0,直接显示某个字段
					{
						// nodeKey = tableId+"__"+linkId+"_"+isgroup
						String nodeKey = lat.getTableId() + "__0_";

						// 加载所有(分组)记录
						if (loadedNodeInfo != null)
						{
							// 全量创建
							this.getHasChildNodesSheetID(lat.getTableId(), "",
									"0", "", null, null, null, null);
						}
						else
						{
							// 增量创建
							this.getHasChildNodesSheetID(lat.getTableId(), "",
									"0", lat.getDataUserName(), lat
											.getTableName(), lat.getLinkColumn(),
									lat.getKeyColumn(), sheetId);
						}

						String sql = getSqlHelper(dataSourceName)
								.getLinkAppTableNodeSQL(lat, sheetId, isGroup,
										gId);
						// After keyword replacement, any equality against
						// Constants.resources_blankRootNodeId is rewritten to " is null", so the
						// condition that compared with that id becomes a null test.
						sql = StringTool.replaceKeyWord(sql);
						// 根节点里面找
						sql = StringTool.replace(sql, "='"
								+ Constants.resources_blankRootNodeId + "'",
								" is null");

						try
						{
							rs = DbOper.executeQuery(dataSourceName, sql);

							String value = "";
							while (rs.next())
							{
								// picpath resolves in three steps: the config's PICPATH, else the
								// row's PICPATH column when present (a missing column throws and
								// is ignored), else the default image. A non-default path is then
								// resolved as a template by getNodeShowName. miniPicPath keeps the
								// raw config value and is written only when non-empty.
								String picpath = lat.getPicPath();
								String miniPicPath = lat.getPicPath();

								if (picpath == null || picpath.length() == 0)
								{
									try
									{
										if (rs.getObject("PICPATH") != null)
										{
											picpath = rs.getString("PICPATH");
										}
									}
									catch (Exception e)
									{
									}
								}

								if (picpath == null || picpath.length() == 0)
								{
									picpath = "/pms/platform/image/folder2.gif";
								}
								else
								{
									picpath = this.getNodeShowName(rs, picpath);
								}

								String id = rs.getString("SHEETID");
								String name = this.getNodeShowName(rs, lat
										.getNameColumn());
								String nodeGuid = Guid.create();// 为每个节点创建一个唯一的guid

								// JS mode mirrors the root branch but adds parentObjectId, linkId,
								// isGroup '0' and parentId. It hangs the node under its parent
								// through Tree_<cellId>.getNode(parentGuid, true).childs.
								if (outputJS)// 直接输出js代码
								{
									script.append("nodeInfo=new TreeNode();");
									script.append("nodeInfo.objectId='")
											.append(toJsText(id)).append("';");
									script.append("nodeInfo.id='").append(
											nodeGuid).append("';");// 为每个节点创建一个唯一的guid
									script
											.append("nodeInfo.text='")
											.append(
													StringTool
															.toJson(StringTool
																	.toJson(name)))
											.append("';");
									script.append("nodeInfo.tableId='").append(
											lat.getTableId()).append("';");
									script.append("nodeInfo.parentObjectId='")
											.append(toJsText(sheetId)).append("';");
									script.append("nodeInfo.linkId='").append(
											lat.getLinkId()).append("';");
									script.append("nodeInfo.infoShowProjectId='")
											.append(lat.getInfoShowProject())
											.append("';");
									script.append("nodeInfo.iconSrc='").append(
											Global.getName())
											.append(toJsText(picpath)).append("';");
									if (!StringTool.isEmpty(miniPicPath))
										script.append("nodeInfo.miniIconSrc='")
												.append(Global.getName())
												.append(toJsText(miniPicPath)).append(
														"';");
									script.append("nodeInfo.isShowInfo='")
											.append(lat.getIsShowInfo())
											.append("';");
									script.append("nodeInfo.infoFormId='")
											.append(lat.getInfoFormID())
											.append("';");
									script.append("nodeInfo.isGroup='0';");

									if (loadedNodeInfo != null)
										// 全量创建
										script.append("nodeInfo.isGetData=true;");
									else
										// 增量创建
										script.append("nodeInfo.isGetData=false;");

									// Parent test against the nodeKey built for this config's
									// table.
									if (this.m_hasChildsMap.containsKey(nodeKey
											+ id)
											|| this.m_hasChildsMap
													.containsKey(nodeKey
															+ "AllSheetIDContains"))
									{
										// 子节点不为空
										script
												.append("nodeInfo.childs=new Array();");
									}
									else
									{
										// 子节点为空
										script.append("nodeInfo.childs=null;");
									}

									// 节点中添加其他任意字段
									for (int i = 1; i <= rs.getMetaData()
											.getColumnCount(); i++)
									{
										String key = rs.getMetaData()
												.getColumnName(i);

										// 已在上面处理过
										if (key.equals("SHEETID")
												|| key.equals("SHEETNAME"))
											continue;

										Object o = rs.getObject(key);
										if (o != null)
										{
											value = o.toString();
										}
										else
										{
											value = "";
										}
										script.append("nodeInfo.").append(key)
												.append("='")
												.append(
														StringTool
																.toJson(
																		StringTool
																				.toJson(value))
																.replaceAll(
																		"'",
																		"\\\\\\\\'"))
												.append("';");
									}

									// The push goes through getNode on parentNodeGuid, so the
									// parent must be registered before this script runs; every
									// branch appends a parent's lines before recursing into its
									// children.
									script.append("nodeInfo.parentId='").append(
											parentNodeGuid).append("';");
									script.append("Tree_").append(cellId)
											.append("._nodeArray['").append(
													nodeGuid).append("']=nodeInfo;");
									script.append("Tree_").append(cellId)
											.append(".getNode('").append(
													parentNodeGuid).append(
													"', true).childs.push(nodeInfo);");

									if (loadedNodeInfo != null
											&& (this.m_hasChildsMap
													.containsKey(nodeKey + id) || this.m_hasChildsMap
													.containsKey(nodeKey
															+ "AllSheetIDContains")))
									{
										// Full mode recurses with this row's table and link, using
										// the row id as the new parent sheet id.
										this.getLinkAppTableNodeArray(appId,
												dataSourceName, lat.getTableId(),
												lat.getLinkId(), id, cellId,
												"0", "", loadedNodeInfo,
												script, nodeGuid, true);
									}

									continue;
								}

								nodeArray = growNodeArray(nodeArray, curLen);
								nodeArray[curLen] = new TreeNodeBean();

								nodeArray[curLen].setObjectId(rs
										.getString("SHEETID"));
								nodeArray[curLen].setId(nodeGuid);// 为每个节点创建一个唯一的guid
								nodeArray[curLen].setText(getNodeShowName(rs,
										lat.getNameColumn()));
								nodeArray[curLen].setTableId(lat.getTableId());
								nodeArray[curLen].setParentObjectId(sheetId);
								nodeArray[curLen].setLinkId(lat.getLinkId());
								nodeArray[curLen].setInfoShowProjectId(lat
										.getInfoShowProject());
								nodeArray[curLen].setExpanded(false);
								nodeArray[curLen].setParentId(parentNodeGuid);
								nodeArray[curLen].setIconSrc(Global.getName()
										+ picpath);
								if (!StringTool.isEmpty(miniPicPath))
									nodeArray[curLen]
											.setMiniIconSrc(Global.getName()
													+ miniPicPath);
								nodeArray[curLen].setIsShowInfo(lat
										.getIsShowInfo());
								nodeArray[curLen].setInfoFormId(lat
										.getInfoFormID());
								nodeArray[curLen].setGroup("0");

								// 节点中添加其他任意字段
								for (int i = 1; i <= rs.getMetaData()
										.getColumnCount(); i++)
								{
									String key = rs.getMetaData().getColumnName(
											i);

									// 已在上面处理过
									if (key.equals("SHEETID")
											|| key.equals("SHEETNAME"))
										continue;

									Object o = rs.getObject(key);
									if (o != null)
									{
										value = o.toString();
									}
									else
									{
										value = "";
									}
									nodeArray[curLen].attachField
											.put(key, value);
								}

								// Full mode fills childs with the recursive result, built as beans
								// under this node's guid. Incremental mode leaves an empty array
								// on parents so the client can ask later, and null on leaves.
								if (loadedNodeInfo != null)
								{
									// 全量创建
									nodeArray[curLen].setGetData(true);

									if (this.m_hasChildsMap.containsKey(nodeKey
											+ id)
											|| this.m_hasChildsMap
													.containsKey(nodeKey
															+ "AllSheetIDContains"))
									{
										// 子节点不为空
										TreeNodeBean[] childNodes = this
												.getLinkAppTableNodeArray(
														appId, dataSourceName,
														lat.getTableId(),
														lat.getLinkId(), id,
														cellId, "0", "",
														loadedNodeInfo,
														script, nodeArray[curLen]
																.getId(), false);
										nodeArray[curLen].setChilds(childNodes);
									}
									else
									{
										// 子节点为空
										nodeArray[curLen].setChilds(null);
									}

								}
								else
								{
									// 增量创建
									nodeArray[curLen].setGetData(false);

									if (this.m_hasChildsMap.containsKey(nodeKey
											+ id)
											|| this.m_hasChildsMap
													.containsKey(nodeKey
															+ "AllSheetIDContains"))
									{
										// 子节点不为空
										TreeNodeBean[] childNodes = new TreeNodeBean[0];
										nodeArray[curLen].setChilds(childNodes);
									}
									else
									{
										// 子节点为空
										nodeArray[curLen].setChilds(null);

									}
								}

								curLen++;
							}
						}
						catch (Exception e)
						{
							// 记录日志
							daoLogger
									.error("getLinkAppTableNodeInfo(String appId, String tableId)报错2："
											+ e.getMessage());
						}

					}
					else if (SheetConstants.LINK_SHOW_TYPE.isGroup(lat
							.getShowType())
							&& lat.getAttachGroup().length() == 0)
					{
						// showtype=1,依据某个字段进行分组显示
						// 1.取得字段设计信息，包括（字段含义，存入数据源名称，存入表名称，存入表字段名称，存入表字段数据含义，是否文本类型，文本最大长度）
						String sql = getSqlHelper(dataSourceName)
								.getColumnPropertyInfo(lat.getTableId(),
										lat.getGroupColumn());
						// 字段含义
						boolean isIdStrPicker = false;// 是否字符串形式的ID方式存储的下拉
						// Value-group mode reads the design record of GROUPCOLUMN from defaultds.
						// Only MEANTYPE, ASSITINFO and DATASOURCENAME are used, and a failed query
						// leaves them "", so the raw values are shown.
						String assitInfo = "";
						String meanType = "";
						String meanDataSourceName = "";
						try
						{
							rs = DbOper.executeQuery("defaultds", sql);
							if (rs.next())
							{
								meanType = rs.getString("MEANTYPE");
								assitInfo = rs.getString("ASSITINFO");
								meanDataSourceName = rs.getString("DATASOURCENAME");
							}
						}
						catch (Exception e)
						{
							// 记录日志
							daoLogger
									.error("getLinkAppTableNodeInfo(String appId, String tableId)报错3："
											+ e.getMessage());
						}
						// Only the meaning type IDStringPicker triggers the name lookup below; any
						// other type uses the raw group values as names.
						if (meanType.length() != 0
								&& meanType.equals("IDStringPicker"))
						{
							isIdStrPicker = true;
						}

						// 2,取得字段设计中分组信息，形成两个集合，一个为分组值集合，一个为分组名称集合
						List nodeNames = new ArrayList();
						// Null and empty group values collapse into one "" entry at the place
						// where they first occur; other values are kept in query order without a
						// duplicate check.
						List nodeValues = new ArrayList();
						sql = getSqlHelper(dataSourceName)
								.getLinkAppTableGroupNodeSQL(lat, sheetId);
						sql = StringTool.replaceKeyWord(sql);
						try
						{
							rs = DbOper.executeQuery(dataSourceName, sql);
							while (rs.next())
							{	
								String groupName = rs.getString("GROUPNAME");
								if (groupName != null && !"".equals(groupName))
									nodeValues.add(groupName);
								else if (!nodeValues.contains(""))
									nodeValues.add("");
							}
						}
						catch (Exception e)
						{
							daoLogger
									.error("getLinkAppTableNodeInfo(String appId, String tableId)报错4："
											+ e.getMessage());
						}
						// For IDStringPicker, ASSITINFO goes through keyword replacement to
						// PatternDao.getdropDownOption on the column's own data source. Each
						// trimmed group value is matched against the option values: the option
						// text becomes the name, else the value itself. nodeNames then holds one
						// entry per value, index for index.
						if (isIdStrPicker)
						{
							assitInfo = StringTool.replaceKeyWord(assitInfo);
							// 3,如果是字符串形式的ID方式存储的下拉，则找出分组值(从字段设计中辅助信息)对应的分组名称
							PatternDao dao = (PatternDao) BeanFactory
									.getSingleInstance("PatternDao");
							List options = dao.getdropDownOption(
									meanDataSourceName, assitInfo, null);

							for (int i = 0; i < nodeValues.size(); i++)
							{
								String value = nodeValues.get(i) == null ? "" 
										: nodeValues.get(i).toString();
								boolean hasName = false;
								for (int k = 0; k < options.size(); k++)
								{	
									DropDownOptionBean option = (DropDownOptionBean) options
											.get(k);
									if (option.getOptionValue().equals(value.trim()))
									{
										nodeNames.add(option.getOptionText());
										hasName = true;
										break;
									}
								}
								if (!hasName)
									nodeNames.add(value);
							}
						}
						// 4,否则不需要处理，分组值就为名称
						// 5，将结果生成节点对象
						for (int k = 0; k < nodeValues.size(); k++)
						{
							// Group nodes use the group value as objectId and show "空" when the
							// name is empty. Their children are fetched with isGroup "1", the same
							// parent sheetId and the value as gId, so the callee finds this config
							// by linkId.
							String nodeGuid = Guid.create();// 为每个节点创建一个唯一的guid
							String id = nodeValues.get(k).toString();
							String name = "";
							// nodeNames is empty unless the picker lookup ran; in that case it
							// runs parallel to nodeValues.
							if (nodeNames.size() != 0)
							{
								name = nodeNames.get(k).toString();
							}
							else
							{
								name = id;
							}
							if (name.length() == 0)
							{
								name = "空";
							}

							if (outputJS)
							{
								script.append("nodeInfo=new TreeNode();");
								script.append("nodeInfo.objectId='")
										.append(toJsText(id)).append("';");
								script.append("nodeInfo.id='").append(
										nodeGuid).append("';");// 为每个节点创建一个唯一的guid
								script
										.append("nodeInfo.text='")
										.append(
												StringTool
														.toJson(StringTool
																.toJson(name)))
										.append("';");
								script.append("nodeInfo.tableId='").append(
										lat.getTableId()).append("';");
								script.append("nodeInfo.parentObjectId='")
										.append(toJsText(sheetId)).append("';");
								script.append("nodeInfo.linkId='").append(
										lat.getLinkId()).append("';");
								script.append("nodeInfo.isGroup='").append("1")
										.append("';");
								script
										.append("nodeInfo.iconSrc='")
										.append(Global.getName())
										.append("/pms/platform/image/folder1.gif")
										.append("';");

								if (loadedNodeInfo != null)
									// 全量创建
									script.append("nodeInfo.isGetData=true;");
								else
									// 增量创建
									script.append("nodeInfo.isGetData=false;");

								// Group nodes are written as parents with an empty childs array
								// whether or not rows exist under them.
								script.append("nodeInfo.childs=new Array();");

								script.append("nodeInfo.parentId='")
										.append(parentNodeGuid).append("';");
								script.append("Tree_").append(cellId).append(
										"._nodeArray['").append(nodeGuid)
										.append("']=nodeInfo;");
								script.append("Tree_").append(cellId).append(
										".getNode('").append(parentNodeGuid)
										.append("', true).childs.push(nodeInfo);");

								if (loadedNodeInfo != null)
								{
									this.getLinkAppTableNodeArray(appId,
											dataSourceName, lat.getTableId(),
											lat.getLinkId(), sheetId, cellId,
											"1", id, loadedNodeInfo, script,
											nodeGuid, true);
								}
							}
							else
							{
								nodeArray = growNodeArray(nodeArray, curLen);
								nodeArray[curLen] = new TreeNodeBean();

								nodeArray[curLen].setObjectId(id);
								nodeArray[curLen].setId(nodeGuid);// 为每个节点创建一个唯一的guid
								nodeArray[curLen].setText(name);
								nodeArray[curLen].setTableId(lat.getTableId());
								nodeArray[curLen].setParentObjectId(sheetId);
								nodeArray[curLen].setLinkId(lat.getLinkId());
								nodeArray[curLen].setExpanded(false);
								nodeArray[curLen].setParentId(parentNodeGuid);
								nodeArray[curLen]
										.setIconSrc(Global.getName()
												+ "/pms/platform/image/folder1.gif");
								nodeArray[curLen].setGroup("1");

								// Full mode builds the group's rows as beans right away; otherwise
								// an empty child array marks them for a later request.
								if (loadedNodeInfo != null)
								{
									// 全量创建
									nodeArray[curLen].setGetData(true);

									// 子节点不为空
									TreeNodeBean[] childNodes = this
											.getLinkAppTableNodeArray(appId,
													dataSourceName, lat
															.getTableId(), lat
															.getLinkId(),
													sheetId, cellId, "1", id,
													loadedNodeInfo, script,
													nodeArray[curLen].getId(),
													false);
									nodeArray[curLen].setChilds(childNodes);

								}
								else
								{
									nodeArray[curLen].setGetData(false);

									// 子节点不为空
									TreeNodeBean[] childNodes = new TreeNodeBean[0];
									nodeArray[curLen].setChilds(childNodes);
								}
								curLen++;
							}
						}
					}
					else if(SheetConstants.LINK_SHOW_TYPE.isGroup(lat
							.getShowType())
							&& lat.getAttachGroup().length() != 0)
					{
						// Attach-group mode: ATTGROUP is a pipe-separated path, e.g. "A|B". This
						// level creates the node for the first segment "A" and passes the prefix
						// "A|" to createAttachGroupNode for the deeper levels. Configs that share
						// a first segment yield a single node.
						String attachGroup = lat.getAttachGroup();
						String[] arrAttachGroup = attachGroup.split("\\|");
						// Loads the child flags for this link as a group (isGroup "1") through the
						// cached full-load path. The keys are tableId_linkId_1_ followed by a
						// sheet id or by the AllSheetIDContains marker.
						this.getHasChildNodesSheetID(lat.getTableId(), lat
								.getLinkId(), "1", "", null, null, null, null);

						boolean hasChild = this.m_hasChildsMap.containsKey(lat
								.getTableId()
								+ "_"
								+ lat.getLinkId()
								+ "_1_"
								+ sheetId)
								|| this.m_hasChildsMap.containsKey(lat
										.getTableId()
										+ "_"
										+ lat.getLinkId()
										+ "_1_AllSheetIDContains");
						
						// 判断是否重复
						boolean exsit = false;
						// In JS mode duplicates are found through attachGroupNodeText; otherwise
						// through the texts of the nodes already collected in this call.
						if (outputJS)
						{
							for (int i = 0; i < curAttachGroupNodeText; i++)
							{
								if (attachGroupNodeText[i]
										.equals(arrAttachGroup[0]))
								{
									exsit = true;
									break;
								}
							}
						}
						else
						{
							for (int i = 0; i < curLen; i++)
							{
								if (nodeArray[i].getText().equals(
										arrAttachGroup[0]))
								{
									exsit = true;
									break;
								}
							}
						}

						if (!exsit)
						{
							// 创建附加分组
							String id = arrAttachGroup[0];
							String nodeGuid = Guid.create();// 为每个节点创建一个唯一的guid

							if (outputJS)
							{
								script.append("nodeInfo=new TreeNode();");
								// Each attach-group node's objectId is the fixed prefix plus the
								// parent sheetId, so siblings share it and differ by guid and
								// text.
								script.append("nodeInfo.objectId='附加分组")
										.append(toJsText(sheetId)).append("';");
								script.append("nodeInfo.id='").append(
										nodeGuid).append("';");// 为每个节点创建一个唯一的guid
								script.append("nodeInfo.text='").append(toJsText(id))
										.append("';");
								script.append("nodeInfo.tableId='").append(
										lat.getTableId()).append("';");
								script.append("nodeInfo.parentObjectId='")
										.append(toJsText(sheetId)).append("';");
								script.append("nodeInfo.parentId='").append(
										parentNodeGuid).append("';");
								script.append("nodeInfo.linkId='").append(
										lat.getLinkId()).append("';");
								script.append("nodeInfo.isGroup='").append("1")
										.append("';");
								script
										.append("nodeInfo.iconSrc='")
										.append(Global.getName())
										.append("/pms/platform/image/folder1.gif")
										.append("';");

								// Recorded only in JS mode; the array has one slot per config and
								// each config adds at most one entry.
								attachGroupNodeText[curAttachGroupNodeText] = id;
								curAttachGroupNodeText++;
								
								// A path with more segments makes this an intermediate node. It is
								// a loaded parent, and createAttachGroupNode writes its deeper
								// segments under this node's guid.
								if (arrAttachGroup.length > 1)
								{
									script.append("nodeInfo.childs=new Array();");
									script.append("nodeInfo.isGetData=true;");

									script.append("Tree_").append(cellId)
											.append("._nodeArray['").append(
													nodeGuid).append("']=nodeInfo;");
									script.append("Tree_").append(cellId)
											.append(".getNode('").append(
													parentNodeGuid).append(
													"', true).childs.push(nodeInfo);");

									createAttachGroupNode(
											list,
											arrAttachGroup[0] + "|",
											sheetId,
											cellId,
											appId,
											dataSourceName,
											nodeGuid,
											loadedNodeInfo,
											script,
											true);
								}
								else if (arrAttachGroup.length == 1)
								{
									// A single-segment path makes this the last group level. Full
									// mode fetches its rows at once when hasChild holds, with
									// isGroup "1" and gId set to the prefix plus sheetId.
									// Incremental mode leaves a parent unloaded and marks a leaf
									// as loaded with null children.
									if (loadedNodeInfo != null)
									{
										// 全量创建
										script.append("nodeInfo.isGetData=true;");
										if (hasChild)// 有下级
										{
											script.append("nodeInfo.childs=new Array();");
										}
										else
										{
											// 叶节点
											script.append("nodeInfo.childs=null;");
										}
										script.append("Tree_").append(cellId)
												.append("._nodeArray['")
												.append(nodeGuid).append(
														"']=nodeInfo;");
										script.append("Tree_").append(cellId)
												.append(".getNode('").append(
														parentNodeGuid).append(
														"', true).childs.push(nodeInfo);");
										
										if (hasChild)// 有下级
										{
											getLinkAppTableNodeArray(appId,
													dataSourceName, lat
															.getTableId(),
													lat.getLinkId(), sheetId,
													cellId, "1",
													"附加分组" + sheetId,
													loadedNodeInfo, script,
													nodeGuid, true);
										}
									}
									else
									{
										// 增量创建
										if (hasChild)// 有下级
										{
											script.append("nodeInfo.isGetData=false;");
											script.append("nodeInfo.childs=new Array();");
										}
										else
										{	
											// 叶节点
											script.append("nodeInfo.isGetData=true;");
											script.append("nodeInfo.childs=null;");
										}	
										script.append("Tree_").append(cellId)
												.append("._nodeArray['")
												.append(nodeGuid).append(
														"']=nodeInfo;");
										script.append("Tree_").append(cellId)
												.append(".getNode('").append(
														parentNodeGuid).append(
														"', true).childs.push(nodeInfo);");
									}
								}
							}
							else
							{
								nodeArray = growNodeArray(nodeArray, curLen);
								nodeArray[curLen] = new TreeNodeBean();

								nodeArray[curLen].setObjectId("附加分组" + sheetId);
								nodeArray[curLen].setId(nodeGuid);// 为每个节点创建一个唯一的guid
								nodeArray[curLen].setText(id);
								nodeArray[curLen].setTableId(lat.getTableId());
								nodeArray[curLen].setParentObjectId(sheetId);
								nodeArray[curLen].setParentId(parentNodeGuid);
								nodeArray[curLen].setLinkId(lat.getLinkId());
								nodeArray[curLen].setExpanded(false);
								nodeArray[curLen].setIconSrc(Global.getName()
										+ "/pms/platform/image/folder1.gif");	
								nodeArray[curLen].setGroup("1");

								if (arrAttachGroup.length > 1)
								{
									nodeArray[curLen].setGetData(true);
									// 子节点不为空
									TreeNodeBean[] childNodes = createAttachGroupNode(
											list,
											arrAttachGroup[0] + "|",
											sheetId,
											cellId,
											appId,
											dataSourceName,
											nodeGuid,
											loadedNodeInfo,
											script,
											false);
									nodeArray[curLen].setChilds(childNodes);
								}
								else if (arrAttachGroup.length == 1)
								{
									// In the bean variant, full mode fetches the rows whether or
									// not hasChild holds; hasChild decides only between an empty
									// array and null in incremental mode.
									if (loadedNodeInfo != null)
									{
										// 全量创建
										nodeArray[curLen].setGetData(true);
										TreeNodeBean[] childNodes = this
												.getLinkAppTableNodeArray(appId,
														dataSourceName, lat
																.getTableId(),
														lat.getLinkId(), sheetId,
														cellId, "1", "附加分组" + sheetId,
														loadedNodeInfo,
														script, nodeArray[curLen]
																.getId(), false);
										nodeArray[curLen].setChilds(childNodes);
									}
									else
									{
										// 增量创建
										nodeArray[curLen].setGetData(false);
										if (hasChild)
										{
											TreeNodeBean[] childNodes = new TreeNodeBean[0];
											nodeArray[curLen]
													.setChilds(childNodes);
										}
										else
										{
											nodeArray[curLen].setChilds(null);
										}
									}
								}
								curLen++;
							}
						}
					}
				} // lat不为空
			}// lat循环结束，list循环结束
		}// list.size() != 0

		// 将nodeArray中的对象放到数组中
		TreeNodeBean[] curNodeArray = new TreeNodeBean[curLen];
		for (int i = 0; i < curLen; i++)
		{
			curNodeArray[i] = nodeArray[i];
		}

		return curNodeArray;
	}

	/**
	 * 取得关联应用信息，首次调用时根据m_appMap创建并缓存
	 */
	public LinkApp getLinkApp()
	{
		// Returns null while no app is loaded. Otherwise it builds the LinkApp once from m_appMap
		// and caches it in linkApp, so later changes to m_appMap do not reach it.
		if (m_appId.equals(""))
			return null;
		if (linkApp == null)
		{
			LinkApp app = new LinkApp();
			app.setAppId(m_appId);
			app.setAppName((String) m_appMap.get("APPNAME"));
			app.setAttColumn((String) m_appMap.get("ATTCOLUMN"));
			app.setAttTable((String) m_appMap.get("ATTTABLE"));
			app.setTableId((String) m_appMap.get("TABLEID"));
			app.setTableName((String) m_appMap.get("TABLENAME"));
			app.setDataSourceName((String) m_appMap.get("DATASOURCENAME"));
			app.setDataUserName((String) m_appMap.get("DATAUSERNAME"));
			app.setFilter((String) m_appMap.get("FILTER"));
			app.setOrderBy((String) m_appMap.get("ORDERBY"));

			// A missing ISSHOWINFO defaults to 0 instead of being parsed.
			if (m_appMap.get("ISSHOWINFO") == null)
			{
				app.setIsShowInfo(0);
			}
			else
			{
				app.setIsShowInfo(Integer.parseInt((String) m_appMap
						.get("ISSHOWINFO")));
			}

			app.setInfoFormID((String) m_appMap.get("INFOFORMID"));
			app.setInfoShowProject((String) m_appMap.get("INFOJMID"));
			app.setNameColumn((String) m_appMap.get("SHOWNAMECOL"));
			app.setKeyColumn((String) m_appMap.get("PKCOL"));
			app.setPicPath((String) m_appMap.get("PICPATH"));
			app.setLimitId((String) m_appMap.get("LIMITINFO"));
			linkApp = app;
		}
		return linkApp;
	}

	/**
	 * getLinkAppTableNodeInfo 从数据库查询关联表信息
	 */
	public static List getLinkAppTableNodeInfo(String appId, String tableId)
	{
		// Static query against defaultds that returns one LinkAppTable per row for the given appId
		// and tableId, with the link columns (LINKID, forms, LINKCOLUMNID, LIMITINFO) read
		// straight from the result set. It does not touch the instance caches; on an error it logs
		// the message and returns the rows read so far.
		LinkAppTable lat = null;
		List list = new ArrayList();
		RowSet rs = null;

		String sql = getSqlHelper("defaultds").getLinkAppTableSQL(appId,
				tableId);

		try
		{
			rs = DbOper.executeQuery("defaultds", sql);

			while (rs.next())
			{
				lat = new LinkAppTable();
				lat.setAppId(rs.getString("APPID"));
				lat.setTableId(rs.getString("TABLEID"));
				lat.setTableName(rs.getString("TABLENAME"));
				lat.setDataUserName(rs.getString("DATAUSERNAME"));
				lat.setTableMsg(rs.getString("TABLEMSG"));
				lat.setAttColumn(rs.getString("ATTCOLUMN"));
				lat.setAttTable(rs.getString("ATTTABLE"));
				lat.setFilter(rs.getString("FILTER"));
				lat.setOrderBy(rs.getString("ORDERBY"));

				lat.setLinkId(rs.getString("LINKID"));
				lat.setListShowProject(rs.getString("LISTJMID"));
				lat.setInfoShowProject(rs.getString("INFOJMID"));
				lat.setListFormID(rs.getString("LISTFORMID"));
				lat.setInfoFormID(rs.getString("INFOFORMID"));
				lat.setLinkColumn(rs.getString("LINKCOLUMNID"));
				lat.setLimitId(rs.getString("LIMITINFO"));
				list.add(lat);
			}
		}
		catch (Exception e)
		{
			daoLogger.error(e.getMessage());
		}

		return list;
	}

	/**
	 * getLinkAppTable 取得联接与联接表合并后的配置信息
	 */

	private List getLinkAppTable(String tableId, String linkId, String isGroup)
	{
		// Returns merged config maps: a link row's entries with a link-table row's entries put on
		// top, so on a shared key the link-table value wins.
		if (m_appId.equals(""))
			return null;

		List list = new ArrayList();
		HashMap tmpMap = null;

		String temp = null;
		// Group lookup by link id. Only the first link row with that LINKID is used, merged with
		// the first link-table row matching both LINKID and tableId, so the list holds at most one
		// map and is empty when no table row matches.
		if ("1".equals(isGroup))// 根据linkId查询
		{
			HashMap linkAppTableMap = null;
			for (int i = 0; i < m_appLinkList.size(); i++)
			{
				linkAppTableMap = new HashMap();
				tmpMap = (HashMap) m_appLinkList.get(i);
				temp = (String) tmpMap.get("LINKID");
				if (temp.equals(linkId))
				{
					linkAppTableMap.putAll(tmpMap);

					for (int j = 0; j < m_appTableList.size(); j++)
					{
						tmpMap = (HashMap) m_appTableList.get(j);
						temp = (String) tmpMap.get("LINKID");
						if (temp.equals(linkId))
						{
							temp = (String) tmpMap.get("TABLEID");
							if (temp.equals(tableId))
							{
								linkAppTableMap.putAll(tmpMap);
								list.add(linkAppTableMap);
								break;
							}
						}
					}
					break;
				}
			}
		}
		else
		// 根据父表id查询
		{
			// Child lookup: each link row whose PTABLEID equals tableId yields one map, merged
			// with the first link-table row that has the same LINKID; links without such a row add
			// nothing. Each link gets a new map, so entries from different links do not mix.
			for (int i = 0; i < m_appLinkList.size(); i++)
			{
				HashMap linkAppTableMap = new HashMap();
				tmpMap = (HashMap) m_appLinkList.get(i);
				// 查询此表下所有的子联接
				temp = (String) tmpMap.get("PTABLEID");
				if (temp.equals(tableId))
				{
					linkAppTableMap.putAll(tmpMap);

					for (int j = 0; j < m_appTableList.size(); j++)
					{
						tmpMap = (HashMap) m_appTableList.get(j);
						temp = (String) tmpMap.get("LINKID");
						if (temp.equals(((String) linkAppTableMap.get("LINKID"))))
						{
							linkAppTableMap.putAll(tmpMap);
							list.add(linkAppTableMap);
							break;
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * createAttachGroupNode 循环创建附加分组
	 */

	private TreeNodeBean[] createAttachGroupNode(List latList,
			String groupName, String sheetId, int cellId, String appId,
			String dataSourceName, String parentNodeGuid,
			HashMap loadedNodeInfo, StringBuffer script, boolean outputJS)
	{
		// Builds the attach-group nodes one level below the path prefix groupName, which ends in
		// "|". E.g. with prefix "A|", configs with paths "A|B" and "A|B|C" both map to id "B" and
		// give a single node. The capacity equals the config count because each config adds at
		// most one node.
		TreeNodeBean[] newAttachGroupNode = new TreeNodeBean[latList.size()];
		LinkAppTable lat = null;
		int curLen = 0;
		// 附加分组节点缓存
		String[] attachGroupNodeText = new String[latList.size()];
		int curAttachGroupNodeText = 0;

		for (int i = 0; i < latList.size(); i++)
		{
			lat = (LinkAppTable) latList.get(i);
			
			String attachGroup = lat.getAttachGroup();
			if (SheetConstants.LINK_SHOW_TYPE.isGroup(lat
					.getShowType())
					&& lat.getAttachGroup().length() != 0
					&& attachGroup.startsWith(groupName))
			{
				// subNodes is the path after the prefix. Its first segment names the node, and a
				// further segment means more levels follow.
				String subNodes = attachGroup.substring(groupName.length());
				String id = subNodes.split("\\|")[0];

				// 判断是否重复
				boolean exsit = false;
				if (outputJS)
				{
					for (int k = 0; k < curAttachGroupNodeText; k++)
					{
						if (attachGroupNodeText[k].equals(id))
						{
							exsit = true;
							break;
						}
					}
				}
				else
				{
					for (int k = 0; k < curLen; k++)
					{
						if (newAttachGroupNode[k].getText().equals(id))
						{
							exsit = true;
							break;
						}
					}
				}
				
				if (!exsit)
				{	
					// The child flags for this config's link are loaded with isGroup "1" through
					// the cached full-load path before hasChild is read.
					this.getHasChildNodesSheetID(lat.getTableId(), lat
							.getLinkId(), "1", "", null, null, null, null);

					boolean hasChild = this.m_hasChildsMap.containsKey(lat
							.getTableId()
							+ "_"
							+ lat.getLinkId()
							+ "_1_"
							+ sheetId)
							|| this.m_hasChildsMap.containsKey(lat.getTableId()
									+ "_" + lat.getLinkId()
									+ "_1_AllSheetIDContains");

					String nodeGuid = Guid.create();// 为每个节点创建一个唯一的guid

					if (outputJS)
					{
						script.append("nodeInfo=new TreeNode();");
						script.append("nodeInfo.objectId='附加分组").append(toJsText(sheetId))
								.append("';");
						script.append("nodeInfo.id='").append(nodeGuid).append(
								"';");// 为每个节点创建一个唯一的guid
						script.append("nodeInfo.text='").append(toJsText(id)).append(
								"';");
						script
								.append("nodeInfo.tableId='")
								.append(lat.getTableId()).append("';");
						script.append("nodeInfo.parentObjectId='").append(
								toJsText(sheetId)).append("';");
						script.append("nodeInfo.parentId='").append(
								parentNodeGuid).append("';");
						script.append("nodeInfo.linkId='").append(
								lat.getLinkId()).append("';");
						script.append("nodeInfo.isGroup='").append("1").append(
								"';");
						script
								.append("nodeInfo.iconSrc='")
								.append(Global.getName())
								.append("/pms/platform/image/folder1.gif")
								.append("';");

						attachGroupNodeText[curAttachGroupNodeText] = id;
						curAttachGroupNodeText++;
						
						// Deeper path: recurses under this node's guid with the prefix extended by
						// this segment, e.g. "A|" becomes "A|B|".
						if (subNodes.split("\\|").length > 1)
						{
							script.append("nodeInfo.childs=new Array();");
							script.append("nodeInfo.isGetData=true;");

							script.append("Tree_").append(cellId).append(
									"._nodeArray['").append(nodeGuid).append(
									"']=nodeInfo;");
							script.append("Tree_").append(cellId).append(
									".getNode('").append(parentNodeGuid)
									.append("', true).childs.push(nodeInfo);");
							createAttachGroupNode(latList, groupName
									+ subNodes.split("\\|")[0] + "|", sheetId,
									cellId, appId, dataSourceName, nodeGuid,
									loadedNodeInfo, script, true);
						}
						else if (subNodes.split("\\|").length == 1)
						{
							// Last segment. Full mode fetches the rows for parents with isGroup
							// "1" and gId "". Incremental mode leaves a parent with isGetData
							// false and gives a leaf null childs with isGetData true.
							if (loadedNodeInfo != null)
							{
								// 全量创建
								script.append("nodeInfo.isGetData=true;");
								if (hasChild)// 有下级
								{
									script.append("nodeInfo.childs=new Array();");
								}
								else
								{
									// 叶节点
									script.append("nodeInfo.childs=null;");
								}
								script.append("Tree_").append(cellId).append(
										"._nodeArray['").append(nodeGuid)
										.append("']=nodeInfo;");
								script.append("Tree_").append(cellId).append(
										".getNode('").append(parentNodeGuid)
										.append("', true).childs.push(nodeInfo);");
								
								if (hasChild)// 有下级
								{
									getLinkAppTableNodeArray(
											appId,
											dataSourceName,
											lat.getTableId(),
											lat.getLinkId(),
											sheetId,
											cellId,
											"1",
											"",
											loadedNodeInfo,
											script,
											nodeGuid, true);
								}
							}
							else
							{
								// 增量创建
								if (hasChild)// 有下级
								{
									script.append("nodeInfo.childs=new Array();");
									script.append("nodeInfo.isGetData=false;");
								}
								else
								{	
									// 叶节点
									script.append("nodeInfo.childs=null;");
									script.append("nodeInfo.isGetData=true;");
								}

								script.append("Tree_").append(cellId).append(
										"._nodeArray['").append(nodeGuid)
										.append("']=nodeInfo;");
								script.append("Tree_").append(cellId).append(
										".getNode('").append(parentNodeGuid)
										.append("', true).childs.push(nodeInfo);");
							}
						}
					}
					else
					{
						// Bean variant of the same node. Its children are built recursively, left
						// as an empty array to load later, or set to null for a leaf.
						TreeNodeBean newNode = new TreeNodeBean();

						newNode.setObjectId("附加分组" + sheetId);
						newNode.setId(nodeGuid);// 为每个节点创建一个唯一的guid
						newNode.setText(id);
						newNode.setTableId(lat.getTableId());
						newNode.setParentObjectId(sheetId);
						newNode.setParentId(parentNodeGuid);
						newNode.setLinkId(lat.getLinkId());
						newNode.setExpanded(false);

						newNode.setIconSrc(Global.getName()
								+ "/pms/platform/image/folder1.gif");
						newNode.setGroup("1");

						if (subNodes.split("\\|").length > 1)
						{
							newNode.setGetData(true);
							// 子节点不为空
							TreeNodeBean[] childNodes = createAttachGroupNode(
									latList, groupName
											+ subNodes.split("\\|")[0] + "|",
									sheetId, cellId, appId, dataSourceName,
									nodeGuid, loadedNodeInfo, script, false);
							newNode.setChilds(childNodes);
						}
						else if (subNodes.split("\\|").length == 1)
						{
							if (loadedNodeInfo != null)
							{
								if (hasChild)// 有下级
								{
									newNode.setGetData(true);
									TreeNodeBean[] childNodes = this
											.getLinkAppTableNodeArray(appId,
													dataSourceName, lat
															.getTableId(), lat
															.getLinkId(),
													sheetId, cellId, "1", "",
													loadedNodeInfo, script,
													newNode.getId(), false);
									newNode.setChilds(childNodes);
								}
								else
								{
									newNode.setGetData(true);
									// 叶节点
									newNode.setChilds(null);
								}
							}
							else
							{
								// 增量创建
								if (hasChild)// 有下级
								{
									newNode.setGetData(false);
									TreeNodeBean[] childNodes = new TreeNodeBean[0];
									newNode.setChilds(childNodes);
								}
								else
								{
									newNode.setGetData(true);
									// 叶节点
									newNode.setChilds(null);
								}
							}
						}

						newAttachGroupNode[curLen] = newNode;
						curLen++;
					}
				}
			}
		}

		// 将newAttachGroupNode中的对象放到数组中
		TreeNodeBean[] curAttachGroupNode = new TreeNodeBean[curLen];
		// Copies exactly curLen entries, dropping unused slots.
		for (int j = 0; j < curLen; j++)
		{
			curAttachGroupNode[j] = newAttachGroupNode[j];
		}

		return curAttachGroupNode;

	}

	/**
	 * getHasChildNodesSheetID 取得下级中有语句返回结果的sheetId
	 */
	private boolean getHasChildNodesSheetID(String tableId, String linkId,
			String isGroup, String parentDataUserName, String parentTableName,
			String parentLinkColumn, String parentPKColumn,
			String parentSheetId)
	{

		LinkAppTable lat = null;
		List list = new ArrayList();
		List latList = null;
		RowSet rs = null;
		HashMap tmpMap = null;

		// Records in m_hasChildsMap which sheet ids have rows below them, under
		// tableId_linkId_isGroup_ followed by each SHEETID the child query returns. E.g. tableId
		// "T", linkId "", isGroup "0" and SHEETID "5" give "T__0_5". Callers read the map
		// afterwards; the method returns false only from the catch around a query.
		String nodeKey = tableId + "_" + linkId + "_" + isGroup + "_";
		// 全量加载时才会使用，
		// 一旦加载过，重新加载时，将不会在查询执行
		// 如果已加载，则返回真
		if (m_hasChildsMap.containsKey(nodeKey + "isLoaded_abc!@#$")
				&& parentTableName == null)
		{
			return true;
		}
		// The marker is stored before any query, so a later full-load call (parentTableName null)
		// with the same key returns at once, even if the first load failed. Incremental calls
		// always query again and only add entries.
		this.m_hasChildsMap.put(nodeKey + "isLoaded_abc!@#$", nodeKey
				+ "isLoaded_abc!@#$");

		latList = this.getLinkAppTable(tableId, linkId, isGroup);
		for (int i = 0; i < latList.size(); i++)
		{
			tmpMap = (HashMap) latList.get(i);
			lat = new LinkAppTable();
			lat.setAppId(m_appId);
			lat.setTableId((String) tmpMap.get("TABLEID"));
			lat.setAttColumn((String) tmpMap.get("ATTCOLUMN"));
			lat.setAttTable((String) tmpMap.get("ATTTABLE"));
			lat.setFilter((String) tmpMap.get("FILTER"));
			lat.setOrderBy((String) tmpMap.get("ORDERBY"));
			lat.setNameColumn((String) tmpMap.get("SHOWNAMECOL"));
			lat.setKeyColumn((String) tmpMap.get("PKCOL"));
			lat.setPicPath((String) tmpMap.get("PICPATH"));
			lat.setTableName((String) tmpMap.get("TABLENAME"));
			lat.setDataUserName((String) tmpMap.get("DATAUSERNAME"));
			lat.setLinkColumn((String) tmpMap.get("LINKCOLUMNID"));
			lat.setShowType(Integer
					.parseInt((String) tmpMap.get("SHOWTYPE")));
			lat.setGroupColumn((String) tmpMap.get("GROUPCOLUMN"));
			lat.setGroupOrderby((String) tmpMap.get("GROUPORDERBY"));
			if (tmpMap.get("ATTGROUP") == null)
			{
				lat.setAttachGroup("");
			}
			else
			{
				lat.setAttachGroup((String) tmpMap.get("ATTGROUP"));
			}
			lat.setLimitId((String) tmpMap.get("LIMITINFO"));

			list.add(lat);
		}

		if (list.size() != 0)
		{
			for (int j = 0; j < list.size(); j++)
			{
				lat = (LinkAppTable) list.get(j);
				if (lat != null)
				{
					// A config with an attach group sets the AllSheetIDContains marker, which
					// makes every sheet under this key count as a parent, and returns before the
					// remaining configs are queried.
					if (lat.getAttachGroup() != null && lat.getAttachGroup().length() > 0)
					{
						this.m_hasChildsMap
								.put(nodeKey + "AllSheetIDContains",
										"AllSheetIDContains");
						return true;
					}
					
					// The query runs on the app's own data source from getLinkApp, not on the
					// caller's; the parent arguments pass to PatternSql unchanged.
					String sql = getSqlHelper(getLinkApp()
							.getDataSourceName()).getSimpleLinkAppTableNodeSQL(
							lat, parentDataUserName, parentTableName,
							parentLinkColumn, parentPKColumn, parentSheetId);

					sql = StringTool.replaceKeyWord(sql);
					try
					{
						rs = DbOper.executeQuery(getLinkApp()
								.getDataSourceName(), sql);

						while (rs.next())
						{
							// Existing keys are left as they are; each stored value is the sheet
							// id itself.
							if (!this.m_hasChildsMap.containsKey(nodeKey
									+ rs.getString("SHEETID")))
							{
								this.m_hasChildsMap.put(nodeKey
										+ rs.getString("SHEETID"), rs
										.getString("SHEETID"));
							}
						}
					}
					catch (Exception e)
					{
						// 打印错误
						e.printStackTrace();
						return false;
					}
				}

			}
			return true;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Resolves a name template against the current row. If the text equals a column name, that
	 * column's value is returned. Otherwise each [COLUMN] token is replaced in column order, with
	 * null values as "". E.g. "[CODE]-[NAME]" with CODE "A1" and NAME "Foo" yields "A1-Foo". Any
	 * exception, including one from a null template, yields "".
	 */
	private String getNodeShowName(RowSet rs, String nameField)
	{
		String nodeShowName = nameField;
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();
			String fieldValue;
			for (int i = 1; i <= columnCount; i++)
			{
				if (nodeShowName.equals(rsmd.getColumnName(i)))
				{
					nodeShowName = rs.getObject(nodeShowName).toString();
					return nodeShowName;
				}
				else
				{
					fieldValue = "";
					if (rs.getObject(rsmd.getColumnName(i)) != null)
					{
						fieldValue = rs.getObject(rsmd.getColumnName(i))
								.toString();
					}
					nodeShowName = StringTool.replace(nodeShowName, "["
							+ rsmd.getColumnName(i) + "]", fieldValue);
				}
			}
		}
		catch (Exception e)
		{
			daoLogger.error(e.getMessage());
			e.printStackTrace();
			nodeShowName = "";
		}
		return nodeShowName;
	}

	/**
	 * Returns arr itself while len is below its length; otherwise returns a copy twice as long
	 * holding the first len entries. Callers must keep the returned reference.
	 */
	private static TreeNodeBean[] growNodeArray(TreeNodeBean[] arr, int len)
	{
		if (len < arr.length)
			return arr;
		TreeNodeBean[] bigger = new TreeNodeBean[arr.length * 2];
		System.arraycopy(arr, 0, bigger, 0, len);
		return bigger;
	}

	/**
	 * Applies StringTool.toJson twice; String.valueOf first turns a null value into the text
	 * "null".
	 */
	private static String toJsText(String value)
	{
		return StringTool.toJson(StringTool.toJson(String.valueOf(value)));
	}

}
