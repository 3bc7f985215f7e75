package cn.caldaza.ueditor.upload;

import com.baidu.ueditor.define.State;

/**
 * 文件列表
 */
public interface FileManager {
    /**
     * 列出文件
     * @param index 开始位置
     */
    State listFile(int index);
}
