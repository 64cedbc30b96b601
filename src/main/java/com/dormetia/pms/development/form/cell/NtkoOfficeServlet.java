/*
 * Sends a form cell's stored contents back to the client as raw bytes over HTTP GET. The request
 * names a form instance, an optional form id p and a cell id. Without p the instance comes from
 * the cache; with p it is loaded from the database. The cell text is then hex-decoded and written
 * to the response output stream.
 */
package com.dormetia.pms.development.form.cell;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.pms.platform.form.service.FormInstance;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class NtkoOfficeServlet extends HttpServlet {

	private static final long serialVersionUID = -6650307923787727382L;

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		String formInstanceId = Global.getContext().getParameterNoQuotes(
				"formInstanceId");
		String formId = Global.getContext().getParameterNoQuotes("p");// 表单id
		// cellId must be present and numeric; otherwise parseInt throws NumberFormatException
		// before any lookup happens.
		int cellId = Integer.parseInt(request.getParameter("cellId"));

		FormInstance ins = null;
		if (formId == null || formId.length() == 0)
			ins = FormInstance.loadFromCache(formInstanceId);
		else
			try {
				ins = FormInstance.fromDb(formInstanceId, formId);
			} catch (Exception exp) {
				// A failed database load is only printed, which leaves ins null and the response
				// body empty.
				exp.printStackTrace();
			}
		if (ins != null) {

			// 单元格文本为十六进制字符串，每两个字符还原为一个字节输出
			String value = ins.getCellText(cellId);

			// The length is halved by integer division, so an odd trailing character is dropped.
			// For example, "4A0F1" writes the bytes 0x4A and 0x0F.
			for (int i = 0; i < value.length() / 2; i++) {
				int b = Integer.parseInt(
						value.substring(i * 2, (i + 1) * 2), 16);
				response.getOutputStream().write(b);
			}
		}

	}

}
