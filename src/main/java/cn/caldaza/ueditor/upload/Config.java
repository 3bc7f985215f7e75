package cn.caldaza.ueditor.upload;

import java.util.Map;

/**
 * 配置接口
 */
public interface Config {
    /**
     * 设置配置
     * @param config
     */
    void setConfig(Map<String, Object> config);
}
