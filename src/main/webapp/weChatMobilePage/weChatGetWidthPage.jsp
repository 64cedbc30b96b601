<%@ page contentType="text/html;charset=GBK" %>
<%-- AdaptFilter's first stop for a phone: measures the screen width and asks again for the page (request attribute realPath) with weChatGetMobileWidth --%>
<html>
<head><meta name="viewport" content="width=device-width, initial-scale=1"><title></title></head>
<body>
<script type="text/javascript">
var realPath = "${realPath}";
location.replace(realPath + (realPath.indexOf("?") < 0 ? "?" : "&") + "weChatGetMobileWidth=" + document.documentElement.clientWidth);
</script>
</body>
</html>
