/*
 * Registers the UeditorController bean as a servlet at the URL from UeditorProperties, with
 * multipart requests enabled so uploads can be parsed.
 */
package cn.caldaza.ueditor;

import cn.caldaza.ueditor.servlet.UeditorController;

import javax.annotation.Resource;
import javax.servlet.MultipartConfigElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(UeditorProperties.class)
@ComponentScan("cn.caldaza.ueditor")
public class UeditorAutoConfiguration {

	private static final Logger log = LoggerFactory.getLogger(UeditorAutoConfiguration.class);

	@Autowired
	private UeditorProperties properties;

	@Resource
	private UeditorController uc;

	@Bean
	public ServletRegistrationBean<UeditorController> ueditorController() {
		// The servlet instance is the injected Spring bean, so it keeps its own injected
		// dependencies rather than being created by the container.
		ServletRegistrationBean<UeditorController> srb = new ServletRegistrationBean<>(uc);

		log.info("Ueditor Server Url: [{}]", properties.getServerUrl());

		// The servlet answers only at this single mapping; serverUrl has already been defaulted
		// when empty by UeditorProperties.init.
		srb.addUrlMappings(properties.getServerUrl());
		// Attaching a multipart config lets the container parse multipart upload requests for this
		// servlet.
		srb.setMultipartConfig(new MultipartConfigElement(""));
		return srb;
	}
}
