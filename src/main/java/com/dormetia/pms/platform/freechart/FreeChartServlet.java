/*
 * Serves chart images that ChartManager keeps between requests. A POST asks ChartManager for a
 * chart and answers with its key as plain text. A GET passes that key as the "id" parameter and
 * gets the chart back as a PNG stream. Both methods go through the ChartManager singleton, so a
 * GET only succeeds for an id that ChartManager can still find.
 */
package com.dormetia.pms.platform.freechart;

import com.dormetia.pms.platform.freechart.chart.CachedChart;
import com.dormetia.pms.platform.freechart.chart.ChartManager;
import com.dormetia.pms.platform.freechart.chart.ChartRequest;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FreeChartServlet extends HttpServlet implements Servlet {



    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException,java.io.IOException {
        // set the content type so the browser can see this as a picture
        response.setContentType("image/png");
        String id = request.getParameter("id");
        CachedChart chart = ChartManager.getInstance().
                           getChartById(id);
        if (chart != null) {
                    // One servlet instance handles every request, so locking on it lets only one
                    // chart be written at a time across all clients of this servlet.
                    synchronized (this){
                        chart.write(response.getOutputStream());
                    }

        } else {
            // An unknown or missing id is only logged; nothing is written and no error status is
            // set.
            System.err.println("[FreeChartServlet.java]:在doGet()方法中发生了错误, chart id 是: " + id);
        }
    }

    /**
     *
     * Description: 处理接收到的请求，生成CachedChart对象，并通知客户端要读取相应的图片时使用哪
     *              个 id
     *
     * @param request HttpServletRequest
     * @param response HttpServletResponse
     * @throws ServletException
     * @throws IOException
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse
                          response) throws ServletException, IOException {
        ChartRequest chartRequest = ChartRequest.parse();
        CachedChart chart = ChartManager.getInstance().getChart(chartRequest);
        if (chart != null) {
            // This key is the value a later GET sends as "id".
            response.getWriter().write(chart.getChartKey());
        } else {
            response.getWriter().write("ERROR");
        }
    }

    public FreeChartServlet() {
    }

    public void destroy() {
        super.destroy();
    }


}
