<%@ page contentType="text/html;charset=GBK" %>
<%-- input page of welcome.do (WelcomeAction): the user, the first two menu levels and the to-do count --%>
<html>
<head><title>welcome</title></head>
<body>
<div id="user">${user.name}</div>
<div id="waitDo"><a href="#" onclick="Viewer.loadPending()">${waitDoCnt}</a></div>
<ul id="menus">
<% java.util.List menus = (java.util.List) request.getAttribute("menuList");
   for (int i = 0; menus != null && i < menus.size(); i++) {
       pageContext.setAttribute("m", menus.get(i)); %>
<li><a href="${pageContext.request.contextPath}${m.url}" target="main">${m.text}</a>
<ul><% java.util.List children = ((com.garrafen.portal.bootstrap.entity.MenuEntity) menus.get(i)).getChildren();
   for (int j = 0; children != null && j < children.size(); j++) {
       pageContext.setAttribute("c", children.get(j)); %>
<li><a href="${pageContext.request.contextPath}${c.url}" target="main">${c.text}</a></li>
<% } %></ul></li>
<% } %>
</ul>
</body>
</html>
