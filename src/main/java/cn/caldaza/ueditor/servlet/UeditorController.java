/*
 * Serves every editor request at one endpoint and picks the work from the action parameter. Each
 * call reloads the configuration file, then returns the whole configuration, lists stored files,
 * fetches remote images, or checks and stores an upload. Storage goes through a fresh instance of
 * the configured upload class, which receives the action's configuration map before any other call
 * on it. Each outcome is turned into a JSON answer and written to the response.
 */
package cn.caldaza.ueditor.servlet;

import cn.caldaza.ueditor.UeditorProperties;
import cn.caldaza.ueditor.upload.UeditorUpload;

import com.baidu.ueditor.MyConfigManager;
import com.baidu.ueditor.PathFormat;
import com.baidu.ueditor.define.ActionMap;
import com.baidu.ueditor.define.AppInfo;
import com.baidu.ueditor.define.BaseState;
import com.baidu.ueditor.define.FileType;
import com.baidu.ueditor.define.State;
import com.baidu.ueditor.hunter.ImageHunter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 统一服务接口, 按 action 分发
 */
@Component("ueditorServlet")
public class UeditorController extends HttpServlet {

	/**
	 * Supplies the config file path, the root path, the upload class and the base URL put in front
	 * of saved paths.
	 */
	@Autowired
	private UeditorProperties properties;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encodings are set before any parameter is read or the writer is taken, otherwise
		// they would not apply.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/json");
		response.getWriter().write(invoke(request));
	}

	private String invoke(HttpServletRequest request) throws ServletException, IOException {
		String action = request.getParameter("action");
		// Unknown or absent actions are answered before the configuration file is opened.
		if (action == null || !ActionMap.mapping.containsKey(action)) {
			return new BaseState(false, AppInfo.INVALID_ACTION).toJSONString();
		}

		MyConfigManager configManager;
		// The file is read again on every request, so edits to it take effect without a restart;
		// the stream is closed once the manager is built.
		try (InputStream in = new FileInputStream(properties.getConfigFilePath())) {
			configManager = MyConfigManager.getInstance(properties.getRootPath() + "/", in);
		}
		if (configManager == null || !configManager.valid()) {
			return new BaseState(false, AppInfo.CONFIG_ERROR).toJSONString();
		}

		int type = ActionMap.getType(action);
		if (type == ActionMap.CONFIG) {
			return configManager.getAllConfig().toString();
		}

		Map<String, Object> conf = configManager.getConfig(type);
		// A new storage object per request keeps one request's config map from leaking into
		// another.
		UeditorUpload upload = BeanUtils.instantiateClass(properties.getUpload());
		upload.setConfig(conf);

		if (type == ActionMap.LIST_IMAGE || type == ActionMap.LIST_FILE) {
			String start = request.getParameter("start");
			// Without a start parameter, listing begins at index 0.
			return upload.listFile(start == null ? 0 : Integer.parseInt(start)).toJSONString();
		}
		if (type == ActionMap.CATCH_IMAGE) {
			// Remote image addresses arrive as repeated parameters named by the action's fieldName
			// entry.
			String[] sources = request.getParameterValues((String) conf.get("fieldName"));
			return (sources == null ? new BaseState(false, AppInfo.NOTFOUND_UPLOAD_DATA) : new ImageHunter(conf).capture(sources)).toJSONString();
		}
		return save(request, conf, upload).toJSONString();
	}

	/**
	 * Reads the upload either as a base64 string parameter or as a multipart file part, checks
	 * type, size and storage target, stores it, and reports url, title, original name, type and
	 * size.
	 */
	private State save(HttpServletRequest request, Map<String, Object> conf, UeditorUpload upload) throws ServletException, IOException {
		String fieldName = (String) conf.get("fieldName");
		boolean base64 = "true".equals(conf.get("isBase64"));
		String content = base64 ? request.getParameter(fieldName) : null;
		// getPart is only called on multipart requests, since the Servlet API rejects it for other
		// content types.
		Part part = base64 || !StringUtils.startsWithIgnoreCase(request.getContentType(), "multipart/") ? null : request.getPart(fieldName);
		// A part without a submitted file name is a plain form field, so it counts as no upload.
		if (content == null && (part == null || part.getSubmittedFileName() == null)) {
			return new BaseState(false, AppInfo.NOTFOUND_UPLOAD_DATA);
		}

		byte[] data = base64 ? Base64.decodeBase64(content) : null;
		// Base64 uploads carry no name, so the configured filename plus ".jpg" stands in as the
		// original name.
		String original = base64 ? conf.get("filename") + ".jpg" : part.getSubmittedFileName();
		long size = base64 ? data.length : part.getSize();
		String suffix = original.contains(".") ? FileType.getSuffixByFilename(original) : "";
		Object allowFiles = conf.get("allowFiles");
		// With no allowFiles entry any suffix is accepted.
		if (allowFiles != null && !Arrays.asList((String[]) allowFiles).contains(suffix)) {
			return new BaseState(false, AppInfo.NOT_ALLOW_FILE_TYPE);
		}
		if (size > (Long) conf.get("maxSize")) {
			return new BaseState(false, AppInfo.MAX_SIZE);
		}

		// The suffix is cut off the original name, the rest fills the configured savePath pattern,
		// and the suffix is appended again.
		String savePath = PathFormat.parse((String) conf.get("savePath"), original.substring(0, original.length() - suffix.length())) + suffix;
		BaseState state = upload.validFile(savePath);
		if (!state.isSuccess()) {
			return state;
		}
		// For a savePath of "/upload/image/x.png" the folder is "/upload/image" and the title
		// "x.png".
		String folder = savePath.substring(0, savePath.lastIndexOf('/'));
		String title = savePath.substring(folder.length() + 1);
		if (base64) {
			upload.save(data, folder, title);
		} else {
			// The part is first written to a temporary file, which the storage then takes over by
			// path.
			File temp = File.createTempFile("ueditor", suffix);
			part.write(temp.getAbsolutePath());
			upload.save(temp, folder, title);
		}

		state = new BaseState(true);
		// The url is the configured base URL followed by the saved path.
		state.putInfo("url", properties.getBaseImageUrl() + savePath);
		state.putInfo("title", title);
		state.putInfo("original", original);
		state.putInfo("type", suffix);
		state.putInfo("size", size);
		return state;
	}
}
