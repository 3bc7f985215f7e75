/*
 * Spring Boot entry point that starts the application and its auto-configured web server.
 */
package cn.caldaza;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 */
@SpringBootApplication
public class UeditorApplication {

	public static void main(String[] args) {
		SpringApplication.run(UeditorApplication.class, args);
	}
}
