package cn.caldaza.ueditor.upload;

import com.baidu.ueditor.define.BaseState;

import java.io.File;
import java.io.IOException;

/**
 * 文件上传
 */
public interface UeditorUpload extends FileManager, Config {
    /**
     *  检查文件是否有效
     *  @param key 文件key
     */
    BaseState validFile(String key);

    /**
     * 保存文件
     *
     * @param file
     * @param savePath
     * @param fileName
     */
    void save(File file, String savePath, String fileName) throws IOException;

    /**
     * Byte-array variant of save, used when content is already in memory; implementations take the
     * same savePath and fileName meaning as the File overload.
     */
    void save(byte[] content, String savePath, String fileName) throws IOException;
}
