<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib prefix="pms" uri="/WEB-INF/pms.tld" %>
<%-- page of createFlow.do?f=<flow version> (a new instance) and flow.do?i=<flow instance> (a to-do):
     the flow instance with its form limits, the flow diagram, and the frame the flow's form opens in --%>
<html>
<head>
<title>flow</title>
<script src="${pageContext.request.contextPath}/pms/platform/pms.js"></script>
<pms:flowLimit flowId="f" flowInstanceId="i"/>
</head>
<body>
<div id="flowDiagram"><pms:flow/></div>
<iframe id="flowForm" name="flowForm" style="width:100%;height:600px;border:0"></iframe>
</body>
</html>
