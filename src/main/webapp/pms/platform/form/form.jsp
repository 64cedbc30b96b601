<%@ page contentType="text/html;charset=GBK" %>
<%@ taglib prefix="pms" uri="/WEB-INF/pms.tld" %>
<%-- input page of form.do (ShowFormAction): the form in request attribute formData, with its CSS --%>
<html>
<head>
<title>${formName}</title>
<script src="${pageContext.request.contextPath}/pms/platform/pms.js"></script>
<pms:patternCss/>
</head>
<body>
<pms:pattern/>
</body>
</html>
