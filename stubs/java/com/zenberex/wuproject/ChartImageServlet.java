/*
 * STAND-IN: the chart renderer is not part of this project and is not rebuilt here. This servlet
 * only builds the chart's data with JsonBuilder and answers a blank PNG image (404 with
 * JsonBuilder's message when the .jsonx file does not exist).
 */
package com.zenberex.wuproject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(name = "ChartImageServlet", urlPatterns = { "/chartImage" })
public class ChartImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String dataPath = request.getAttribute("chartData") + ".jsonx";
		String json = new JsonBuilder().buildJson(request, dataPath);
		if (!new File(ServerConfig.getInstance().getPagesPath(), dataPath).isFile()) {
			response.setContentType("text/plain; charset=UTF-8");
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			response.getOutputStream().write(json.getBytes("UTF-8"));
			return;
		}
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(0, 0, 400, 300);
		response.setContentType("image/png");
		ImageIO.write(image, "png", response.getOutputStream());
	}
}
