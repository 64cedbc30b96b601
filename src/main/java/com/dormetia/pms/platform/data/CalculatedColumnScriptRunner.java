package com.dormetia.pms.platform.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Classe per l'esecuzione degli script utilizzati negli "expression" delle
 * colonne calcolate
 * 
 * 
 */

public class CalculatedColumnScriptRunner {
	/**
	 * Riferimento alla dataTable
	 */
	private DataTable dataTable;

	/**
	 * Riferimento alla dataRow
	 */
	private DataRow dataRow;

	/**
	 * Elenco nomi variabili
	 */
	private List varNames = new ArrayList();

	/**
	 * Elenco valori
	 */
	private List values = new ArrayList();

	/**
	 * Costruttore
	 * 
	 * @param p_row
	 *            riferimento alla dataRow
	 * @param p_column
	 *            riferimento alla colonna calcolata
	 */
	public CalculatedColumnScriptRunner(DataRow p_row, DataColumn p_column) {
		dataRow = p_row;
		dataTable = dataRow.getTable();

		// Copio le variabili delle colonne non calcolate presenti in riga
		// nell'elenco delle variabili con cui viene inizializzato lo script
		for (Iterator it = dataTable.getColumns().values().iterator(); it
				.hasNext();) {
			DataColumn column = (DataColumn) it.next();
			if (!column.isCalculated())
				setVariable(column.getColumnName(), dataRow.getValue(column
						.getColumnName()));
		}
	}

	/**
	 * Imposta il valore di una variabile
	 * 
	 * @param p_varName
	 *            nome variabile
	 * @param p_varValue
	 *            valore variabile
	 */
	public void setVariable(String p_varName, Object p_varValue) {
		varNames.add(p_varName);
		values.add(p_varValue);
	}

	/**
	 * Esegue lo script
	 * 
	 * @param p_script
	 *            script da eseguire
	 * @return il risultato dell'eseguzione
	 */
	public Object eval(String p_script) {
		/**** da fare!!!!!! */
		return null;
	}
}
