<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib prefix="pms" uri="/WEB-INF/pms.tld" %>
<%-- portal frame: header and toolbar, menu tree, portal module choice, the welcome page in the main frame --%>
<html>
<head>
<title>pms</title>
<script src="${pageContext.request.contextPath}/pms/platform/pms.js"></script>
</head>
<body>
<pms:framework/>
<table style="width:100%">
<tr>
<td id="menuTree" style="width:200px;vertical-align:top"><pms:menu/></td>
<td style="vertical-align:top"><iframe id="main" name="main" src="${pageContext.request.contextPath}/welcome.do" style="width:100%;height:600px;border:0"></iframe></td>
</tr>
</table>
<table id="portalModules"><pms:portal/></table>
</body>
</html>
