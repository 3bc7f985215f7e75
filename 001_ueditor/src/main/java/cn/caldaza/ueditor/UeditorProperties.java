package cn.caldaza.ueditor;

import cn.caldaza.ueditor.upload.LocationFileStorage;
import cn.caldaza.ueditor.upload.UeditorUpload;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

/**
 * Binds settings under the "ue" prefix; Primary makes this bean win when another UeditorProperties
 * bean exists. Defaults apply when a key is absent, so uploads go to LocationFileStorage unless
 * ue.upload names another UeditorUpload implementation.
 */
@Configuration
@ConfigurationProperties(value="ue")
@Primary
@Data
public class UeditorProperties {
    /**
     * 相对于程序的路径
     */
    private String rootPath = "classpath:/static";
    /**
     *服务的url
     */
    private String serverUrl = "/ueditor/jsp/controller";
    /**
     * 文件上传实现
     */
    private Class<? extends UeditorUpload> upload = LocationFileStorage.class;
}
