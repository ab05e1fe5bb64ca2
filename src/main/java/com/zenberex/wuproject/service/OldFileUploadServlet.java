/*
 * Servlet at /fileUpload that stores each file of a multipart request in the configured upload
 * directory and writes a JSON result as UTF-8. doGet and doPost both go through doPage, which
 * calls workFileUpload. Each stored file gets a millisecond-timestamp prefix, and its path is
 * collected into the reply. retCode 0 means success; negative codes mark a wrong form encoding,
 * size limits or other failures.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.ServerConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.FileUploadBase;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItemFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;

@WebServlet(urlPatterns = { "/fileUpload" })
public class OldFileUploadServlet extends HttpServlet {

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.doPage(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		this.doPage(request, response);
	}

	public void doPage(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		ServletOutputStream sos = response.getOutputStream();
		response.setContentType("text/html; charset=UTF-8");// 防止中文乱码
		// workFileUpload returns a JSON object on every path, failures included, so a reply body
		// is always written.
		JSON json = workFileUpload(request);
		if (json != null) {
			sos.write(json.toJSONString().getBytes("UTF-8"));
		}
	}

	private JSON workFileUpload(HttpServletRequest request) throws IOException,
			ServletException {
		JSONObject ret = new JSONObject();
		try {
			DiskFileItemFactory factory = new DiskFileItemFactory();
			ServletFileUpload upload = new ServletFileUpload(factory);
			upload.setHeaderEncoding("UTF-8");// 防止中文文件名乱码
			// 1024 * 1024 * 1024 bytes is 1 GiB per file. Going over it raises
			// FileSizeLimitExceededException, which is mapped to retCode -2 below.
			upload.setFileSizeMax(1024 * 1024 * 1024);// 设置一个文件的大小
			upload.setSizeMax(Integer.MIN_VALUE);// 设置多个文件的总大小
			boolean isMultipart = ServletFileUpload.isMultipartContent(request);
			if (!isMultipart) {
				ret.put("retCode", -1);
				ret.put("message", "上传失败,表单提交方式错误");
				return ret;
			}
			JSONArray arr = new JSONArray();
			// parseRequest reads all parts before the loop starts, so the size-limit exceptions
			// come from this call before any file is stored.
			List<FileItem> items = upload.parseRequest(request);
			for (FileItem item : items) {
				if (item.isFormField()) {// 普通表单元素
					String fieldName = item.getFieldName();
					String fieldValue = item.getString("UTF-8");
					// Ordinary form fields are only printed to standard output and do not affect
					// the reply.
					System.out.println(fieldName + "=" + fieldValue);
				} else {
					// 上传的文件
					String fileName = item.getName();
					// A file input left empty sends a blank name and is skipped.
					if (fileName == null || fileName.trim().equals("")) {
						continue;
					}
					// Keeps only the text after the last slash or backslash, so a full client path
					// such as "C:\dir\a.png" becomes "a.png".
					fileName = fileName.substring(Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/")) + 1);// 防止ie上传文件用绝对路径(entire
																					// name)
					// 得到输入流
					InputStream in = item.getInputStream();
					// The millisecond prefix keeps repeated uploads of the same name apart.
					String newFileName = System.currentTimeMillis() + "_"
							+ fileName;
					// 创建指定路径的文件
					File dest = ServerConfig.getInstance().getFileUploadPath();
					File destFile = new File(dest, newFileName);
					// 创建一个输出流
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(destFile));
					// 创建一个缓冲区
					byte b[] = new byte[1024];
					// 判断输入流中的数据是否已经读完的标识
					int len = 0;
					// 循环将输入流读入到缓冲区当中,直到读完
					try {
						// Copies the data in 1 KiB chunks. The finally block closes both streams
						// even if a read or write throws.
						while ((len = in.read(b)) != -1) {
							bos.write(b, 0, len);
						}
					} finally {
						in.close();// 关闭输入流
						bos.close();// 关闭输出流
					}
					// The item's temporary storage is removed only after the copy has finished.
					item.delete();// 删除运行期间形成的临时文件
					// The reply path is the upload directory's own name plus the stored name; a
					// directory named "files" gives "/files/<stored name>".
					arr.add("/" + ServerConfig.getInstance().getFileUploadPath().getName() + "/" + newFileName);
				}
			}
			ret.put("retCode", 0);
			// A single file is returned as a plain string, and any other count, zero included, as
			// an array. Clients must handle both shapes.
			if(arr.size()==1){
				ret.put("result", arr.get(0));	
			}else{
				ret.put("result", arr);
			}
			ret.put("message", "上传成功");
			return ret;
		} catch (FileUploadBase.FileSizeLimitExceededException e) {
			ret.put("retCode", -2);
			ret.put("message", "上传失败,单个文件大小不能超出5M");
		} catch (FileUploadBase.SizeLimitExceededException e) {
			ret.put("retCode", -3);
			ret.put("message", "上传失败,总文件大小不能超出7M");
		} catch (Exception e) {
			ret.put("retCode", -4);
			ret.put("message", "上传失败" + e.getMessage());
		}
		return ret;
	}
}
