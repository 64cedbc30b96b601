<%@ page contentType="text/html;charset=GBK" %>
<%-- "error" forward of form.do and welcome.do (not logged in, or the message in request attribute error) --%>
<html>
<head><title>error</title></head>
<body>
<div id="error">${empty error ? 'Not logged in or the session has ended: please log in.' : error}</div>
</body>
</html>
