// Stand-in for the hussar form pattern BO (com.dormetia.hussar.core.form72.bo.container.FormPatternBo),
// called by reflection from Form after a pattern is saved to drop hussar's own copy of it. This installation
// keeps patterns only in the platform caches, which Form clears itself, so there is nothing more to drop.
package com.dormetia.hussar.core.form72.bo.container;

public class FormPatternBo {
	public static void clearCacheFor71(String formId) {
	}
}
