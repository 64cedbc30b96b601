// Stand-in for the hussar framework's request context interface (com.dormetia.hussar.core.base72.bo.Context).
// The tree uses release, getParameter, getParameterNoQuotes, getSession and getServerName, all of which the
// platform context declares too, so it is the platform interface under the hussar name (WebContext implements it).
package com.dormetia.hussar.core.base72.bo;

public interface Context extends com.dormetia.pms.platform.base.Context {
}
