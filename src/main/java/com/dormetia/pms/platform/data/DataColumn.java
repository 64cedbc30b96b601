package com.dormetia.pms.platform.data;

import java.util.HashMap;

/**
 * Rappresenta una singola colonna di una DataTable.
 * 
 * 
 */

public class DataColumn {
	/**
	 * Nome della colonna nell'xml
	 */
	public static final String ELEMENT_COLUMN = "Column";

	/**
	 * Attributo nomeColonna nell'xml
	 */
	public static final String ATTR_COLUMNNAME = "columnName";

	/**
	 * Attributo caption nell'xml
	 */
	public static final String ATTR_CAPTION = "caption";

	/**
	 * Attributo chiave primaria nell'xml
	 */
	public static final String ATTR_PRIMARYKEY = "primaryKey";

	public static final String ATTR_DBTYPE = "dbType";

	/**
	 * Attributo default value nell'xml
	 */
	public static final String ATTR_DEFAULTVALUE = "defaultValue";

	/**
	 * Attributo expression nell'xml
	 */
	public static final String ATTR_EXPRESSION = "expression";

	/**
	 * Attributo nullable nell'xml
	 */
	public static final String ATTR_NULLABLE = "nullable";

	/**
	 * Attributo precision nell'xml
	 */
	public static final String ATTR_PRECISION = "precision";

	/**
	 * Attributo scale nell'xml
	 */
	public static final String ATTR_SCALE = "scale";

	/**
	 * Attributo readOnly nell'xml
	 */
	public static final String ATTR_READONLY = "readOnly";

	/**
	 * Attributo visible nell'xml
	 */
	public static final String ATTR_VISIBLE = "visible";

	/**
	 * Attributo indexInCollist nell'xml
	 */
	public static final String ATTR_INDEXINCOLLIST = "indexInColList";

	/**
	 * Prprietaà estese definite dall'utente
	 */
	public static final String EXTEND_PROP_ISENCYPT = "isEncrypt";

	public static final String EXTEND_PROP_ENCYPTSTATE = "encryptState";

	public static final String EXTEND_PROP_SEQUENCENAME = "sequencename";

	/**
	 * Riferimento alla DataTable che contiene questa colonna
	 */
	protected DataTable table;

	/**
	 * Nome della colonna
	 */
	protected String columnName;

	/**
	 * Caption da visualizzare nell'interfaccia
	 */
	protected String caption;

	/**
	 * Tipo della colonna
	 */
	protected int columnType;

	/**
	 * Precisione della colonna
	 */
	protected int precision = 0;

	/**
	 * Scala della colonna
	 */
	protected int scale = 0;

	/**
	 * True se il valore della colonna può essere vuoto
	 */
	protected boolean nullable;

	/**
	 * True se la colonna è case sensitive
	 */
	protected boolean caseSensitive;

	/**
	 * True se la colonna è solo in lettura
	 */
	protected boolean readOnly;

	/**
	 * True se la colonna è la chiave primaria della tabella
	 */
	protected boolean primaryKey;

	/**
	 * Viene utilizzata per memorizzare proprietà estese (nome, valore).
	 */
	private HashMap extendedProperties;

	/**
	 * Valore di default di inserimento della colonna
	 */
	protected Object defaultValue;

	/**
	 * In questa proprietà si memorizza l'espressione utilizzata per le colonne
	 * calcolate.
	 */
	protected String expression;

	/**
	 * L'indice della colonna all'interno della collist
	 */
	protected int indexInColList;

	/**
	 * costruttore
	 * 
	 * @param p_table
	 *            la DataTable che contiene la colonna
	 * @param p_columnName
	 *            il nome della colonna
	 */
	protected DataColumn(DataTable p_table, String p_columnName) {
		table = p_table;
		columnName = p_columnName;
		caption = null;
		nullable = true;
		caseSensitive = false;
		readOnly = false;
		primaryKey = false;
		extendedProperties = new HashMap();
		extendedProperties.put(DataColumn.ATTR_VISIBLE, "true");
		defaultValue = null;
		expression = null;
		indexInColList = -1;
	}

	/**
	 * Restituisce la DataTable che contiene la DataColumn
	 */
	public DataTable getTable() {
		return table;
	}

	/**
	 * Restituisce il nome logico della colonna (può essere convertito in
	 * maiuscolo a seconda dell'impostazione della caseSensitive)
	 */
	public String getColumnName() {
		if (caseSensitive)
			return columnName;
		else
			return columnName.toUpperCase();
	}

	/**
	 * Imposta il nome della colonna
	 * 
	 * @param p_columnName
	 *            il nuovo nome da attribuire alla colonna
	 */
	public void setColumnName(String p_columnName) {
		columnName = p_columnName;
	}

	/**
	 * Restituisce la caption della colonna
	 */
	public String getCaption() {
		return caption;
	}

	/**
	 * Imposta la caption della colonna
	 * 
	 * @param p_caption
	 *            la nuova caption da attribuire alla colonna
	 */
	public void setCaption(String p_caption) {
		caption = p_caption;
	}

	/**
	 * Ritorna il tipo della colonna (come previsto dalle specifiche JDBC)
	 */
	public int getColumnType() {
		return columnType;
	}

	/**
	 * Imposta il tipo della colonna (utilizzare i valori previsti dalle
	 * specifiche JDBC)
	 * 
	 * @param p_columnType
	 *            il tipo della colonna (alcuni esempi: Types.INTEGER,
	 *            Types.VARCHAR, Types.DOUBLE...), vedi specifiche JDBC
	 */
	public void setColumnType(int p_columnType) {
		columnType = p_columnType;
	}

	/**
	 * Restituisce la precisione della colonna
	 */
	public int getPrecision() {
		return precision;
	}

	/**
	 * Imposta la precisione della colonna
	 * 
	 * @param p_precision
	 *            la nuova precisione
	 */
	public void setPrecision(int p_precision) {
		precision = p_precision;
	}

	/**
	 * Restituisce la scala della colonna
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * Imposta la scala della colonna
	 * 
	 * @param p_scale
	 *            la nuova scala
	 */
	public void setScale(int p_scale) {
		scale = p_scale;
	}

	/**
	 * Restituisce true se la colonna può avere valore nullo
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * Imposta se la colonna può avere valore nullo
	 * 
	 * @param p_nullable
	 *            true o false
	 */
	public void setNullable(boolean p_nullable) {
		nullable = p_nullable;
	}

	/**
	 * Restituisce true se la colonna è case sensitive
	 */
	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Imposta se la colonna è case sensitive
	 * 
	 * @param p_caseSensitive
	 *            true o false
	 */
	public void setCaseSensitive(boolean p_caseSensitive) {
		caseSensitive = p_caseSensitive;
	}

	/**
	 * Restituisce true se la colonna è in sola lettura
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Imposta la proprietà readOnly della colonna
	 * 
	 * @param p_readOnly
	 *            true o false
	 */
	public void setReadOnly(boolean p_readOnly) {
		readOnly = p_readOnly;
	}

	/**
	 * Indica se la colonna è una chiave primaria
	 * 
	 * @return true o false
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	/**
	 * Imposta se la colonna è una chiave primaria
	 * 
	 * @param p_primaryKey
	 *            true o false
	 */
	public void setPrimaryKey(boolean p_primaryKey) {
		primaryKey = p_primaryKey;
		// se è una chiave primaria non può avere valori nulli
		if (primaryKey)
			nullable = false;
	}

	/**
	 * Ritorna l'oggetto utilizzato per memorizzare le proprietà estese
	 */
	public HashMap getExtendedProperties() {
		return extendedProperties;
	}

	/**
	 * Restituisce il valore di default della colonna
	 */
	public Object getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Imposta il valore di default della colonna
	 * 
	 * @param p_value
	 *            il valore di default da attribuire alla colonna
	 */
	public void setDefaultValue(Object p_value) {
		defaultValue = p_value;
	}

	/**
	 * Restituisce true se la colonna è calcolata, cioè se ha
	 * un'espressione impostata.
	 */
	public boolean isCalculated() {
		if (expression != null)
			return true;
		else
			return false;
	}

	/**
	 * Restituisce una stringa contenente l'espressione utilizzata per le colonne
	 * calcolat
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Imposta l'espressione da utilizzare per le colonne calcolate
	 * 
	 * @param p_expression
	 *            espressione
	 */
	public void setExpression(String p_expression) {
		expression = p_expression;
		readOnly = true;
	}

	/**
	 * Override del metodo equals (due colonne sono uguali se hanno lo stesso
	 * nome)
	 */
	public boolean equals(Object p_column) {
		if (p_column instanceof DataColumn) {
			DataColumn column = (DataColumn) p_column;
			return columnName.equals(column.columnName);
		} else
			return false;
	}

	/**
	 * restituisce l'HashCode della colonna (derivato dal nome della colonna)
	 */
	public int hashCode() {
		return columnName.hashCode();
	}

	/**
	 * @return Returns the indexInColList.
	 */
	public int getIndexInColList() {
		return indexInColList;
	}

	/**
	 * @param indexInColList
	 *            The indexInColList to set.
	 */
	public void setIndexInColList(int indexInColList) {
		this.indexInColList = indexInColList;
	}

}
