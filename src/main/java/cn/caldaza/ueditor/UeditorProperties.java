/*
 * Binds the "ue" settings and, once binding is done, turns them into usable values: an empty
 * server URL gets its default, a classpath root path becomes a file-system path, and the config
 * file location is resolved to an existing file. The config lookup reads both rootPath and
 * serverUrl, so it runs last. A missing config file or an unresolvable classpath root stops
 * startup with ConfigException.
 */
package cn.caldaza.ueditor;

import cn.caldaza.ueditor.exception.ConfigException;
import cn.caldaza.ueditor.upload.LocationFileStorage;
import cn.caldaza.ueditor.upload.UeditorUpload;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.ResourceUtils;
import org.springframework.util.StringUtils;

/**
 * Ueditor 配置
 * Binds settings under the "ue" prefix; Primary makes this bean win when another UeditorProperties
 * bean exists. Defaults apply when a key is absent, so uploads go to LocationFileStorage unless
 * ue.upload names another UeditorUpload implementation.
 */
@Data
@Component
@Scope(value = "singleton")
@ConfigurationProperties("ue")
@Primary
public class UeditorProperties {

	private static final Logger log = LoggerFactory.getLogger(UeditorProperties.class);

	// 配置文件的名称
	private static final String CONFIG_FILE_NAME = "config.json";

	// 统一服务接口名称
	private static final String DEFAULT_SERVER_URL = "/ueditor/jsp/controller";

	// 上传文件根目录
	private static final String DEFAULT_ROOT_PATH = "classpath:/static";

	/**
	 * 上传文件根目录
	 */
	private String rootPath = DEFAULT_ROOT_PATH;

	/**
	 * 统一服务接口名称
	 */
	private String serverUrl = DEFAULT_SERVER_URL;

	/**
	 * 配置文件地址 <br/>
	 * 支持绝对路径, 前缀是classpath:时, 是相对rootPath的路径
	 */
	private String configFilePath;

	/**
	 * 访问上传文件的基础URL, 例如: http://ip:port
	 */
	private String baseImageUrl = "";

	/**
	 * 文件上传实现
	 */
	private Class<? extends UeditorUpload> upload = LocationFileStorage.class;



	@PostConstruct
	public void init() {

		// Order matters: checkConfig builds paths from serverUrl and the already resolved
		// rootPath.
		checkServerUrl();
		checkRootPath();
		checkConfig();

	}

	private void checkServerUrl() {

		// isEmpty treats both null and "" as unset.
		if (StringUtils.isEmpty(serverUrl)) {
			serverUrl = DEFAULT_SERVER_URL;
			log.warn("统一服务接口名称配置为空,启用默认配置[{}]", DEFAULT_SERVER_URL);

		}

	}

	private void checkConfig() {
		Path path = null;

		// 配置文件目录为空, 查找config.json
		if (configFilePath == null || configFilePath.isEmpty()) {

			// With no configFilePath, the file is looked up next to the server URL under the root,
			// e.g. root /app/static and url /ueditor/jsp/controller give the directory
			// /app/static/ueditor/jsp.
			path = Paths.get(rootPath, serverUrl);
			path = path.getParent();

		} else if (StringUtils.startsWithIgnoreCase(configFilePath, "classpath:")) {

			// 从rootPath路径读取文件

			// 换回Uni斜杠
			configFilePath = configFilePath.trim().replace("\\", "/");
			// For example, "classpath:conf/config.json" becomes rootPath/conf/config.json, so a
			// classpath prefix here means relative to the resolved root rather than the real
			// classpath.
			path = Paths.get(rootPath, configFilePath.substring("classpath:".length()));

			// 直接读取文件路径
		} else {
			path = Paths.get(configFilePath);
		}

		// A directory, including the default case, is searched for config.json inside it.
		if (Files.isDirectory(path)) {
			path = path.resolve(CONFIG_FILE_NAME);
		}

		if (!Files.exists(path)) {
			log.error("找不到后端配置文件:{}", path);
			throw new ConfigException("找不到后端配置文件:" + path);
		}

		// Later readers get a plain resolved path, not the classpath form.
		configFilePath = path.toString();

	}

	private void checkRootPath() {
		if (StringUtils.isEmpty(rootPath)) {
			rootPath = DEFAULT_ROOT_PATH;
			log.warn("上传文件存放目录配置为空,启用默认配置[{}]", DEFAULT_ROOT_PATH);
		}

		// 支持classpath路径
		if (StringUtils.startsWithIgnoreCase(rootPath, "classpath:")) {
			rootPath = rootPath.replace("\\", "/");
			String path = rootPath.substring("classpath:".length());

			try {

				// 读取classpath的路径
				rootPath = ResourceUtils.getFile("classpath:") + path;

			} catch (FileNotFoundException e) {
				log.error("上传目录配置错误:{}", rootPath);
				throw new ConfigException("上传目录配置错误:" + rootPath, e);
			}

		}

	}


}
