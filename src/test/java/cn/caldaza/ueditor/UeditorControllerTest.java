/*
 * Starts the whole application on a random port and drives the controller over HTTP with form
 * posts. Each test covers one path: the config action and an unknown action, an image upload
 * followed by a listing, a rejected file type, a base64 scrawl, a remote image fetched back from
 * this server, and the startup check for a missing config file. Stored files are checked byte for
 * byte under the configured root path.
 */
package cn.caldaza.ueditor;

import static org.junit.jupiter.api.Assertions.*;

import cn.caldaza.ueditor.exception.ConfigException;

import com.baidu.ueditor.define.AppInfo;
import com.baidu.ueditor.define.BaseState;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.util.LinkedMultiValueMap;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
		"ue.config-file-path=src/main/resources/static/ueditor/jsp", "ue.base-image-url=http://img" })
class UeditorControllerTest {

	private static final String URL = "/ueditor/jsp/controller?action=";

	@Autowired
	private TestRestTemplate rest;

	@Autowired
	private UeditorProperties properties;

	@LocalServerPort
	private int port;

	// Sends a one-field form; a Resource value makes it multipart, a plain string an ordinary form
	// post.
	private String post(String action, String field, Object value) {
		LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
		form.add(field, value);
		return rest.postForObject(URL + action, form, String.class);
	}

	private String upload(String name, String content) {
		// getFilename is overridden so the part has a submitted file name; without one the
		// controller answers NOTFOUND_UPLOAD_DATA.
		return post("uploadimage", "upfile", new ByteArrayResource(content.getBytes()) {
			@Override
			public String getFilename() {
				return name;
			}
		});
	}

	/** Checks the url in the answer starts with base, and that its file holds content; returns the rest. */
	private String stored(String answer, String base, String content) throws Exception {
		// Group 1 is the path after the base, starting with '/', and it is resolved under the root
		// path to read the file.
		Matcher url = Pattern.compile("\"url\": \"" + base + "(/[^\"]+)\"").matcher(answer);
		assertTrue(url.find(), answer);
		assertArrayEquals(content.getBytes(), Files.readAllBytes(Paths.get(properties.getRootPath(), url.group(1))));
		return url.group(1);
	}

	@Test
	void configAndUnknownAction() throws Exception {
		ObjectMapper json = new ObjectMapper();
		// Both sides are compared as JSON trees, so formatting differences do not matter.
		assertEquals(json.readTree(Paths.get(properties.getConfigFilePath()).toFile()), json.readTree(rest.getForObject(URL + "config", String.class)));
		assertEquals(new BaseState(false, AppInfo.INVALID_ACTION).toJSONString(), rest.getForObject(URL + "nope", String.class));
	}

	@Test
	void uploadImageThenList() throws Exception {
		String path = stored(upload("a.png", "png"), "http://img", "png");
		// Listed urls carry no base URL, so the bare stored path must appear.
		assertTrue(rest.getForObject(URL + "listimage", String.class).contains("\"url\": \"" + path + "\""));
		assertEquals(new BaseState(false, AppInfo.NOT_ALLOW_FILE_TYPE).toJSONString(), upload("a.exe", "exe"));
	}

	@Test
	void uploadScrawl() throws Exception {
		// The scrawl goes as a plain base64 string field, which the controller decodes and names
		// with a .jpg suffix.
		String answer = post("uploadscrawl", "upfile", Base64.getEncoder().encodeToString("scrawl".getBytes()));
		assertTrue(stored(answer, "http://img", "scrawl").endsWith(".jpg"));
	}

	@Test
	void catchImage() throws Exception {
		// The source points back at this test server on its random port, at the file just
		// uploaded.
		String source = "http://127.0.0.2:" + port + stored(upload("b.png", "remote"), "http://img", "remote");
		// The fetched image's url has no base prefix, hence the empty base.
		stored(post("catchimage", "source[]", source), "", "remote");
	}

	@Test
	void missingConfigFileStopsStart() {
		UeditorProperties missing = new UeditorProperties();
		missing.setConfigFilePath("target/none.json");
		// Initialising properties whose config file does not exist must throw ConfigException.
		assertThrows(ConfigException.class, missing::init);
	}
}
