/*
 * Stores uploads on the local disk under the rootPath entry of the configuration map given by
 * setConfig, which must be called before any other method. validFile makes sure the target
 * directory exists and is writable, the two save methods place a moved file or written bytes
 * there, and listing is delegated to the editor's own file manager with the same map.
 */
package cn.caldaza.ueditor.upload;

import com.baidu.ueditor.define.AppInfo;
import com.baidu.ueditor.define.BaseState;
import com.baidu.ueditor.define.State;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * 本地文件存储, 文件存放在 rootPath 下
 */
public class LocationFileStorage implements UeditorUpload {

    /**
     * Per-action configuration; its rootPath entry is the base directory for every path.
     */
    private Map<String, Object> config;

    @Override
    public void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    @Override
    public BaseState validFile(String key) {
        // Only the parent directory of the target is checked; the file itself need not exist.
        File dir = Paths.get((String) config.get("rootPath"), key).getParent().toFile();
        if (!dir.exists() && !dir.mkdirs()) {
            return new BaseState(false, AppInfo.FAILED_CREATE_FILE);
        }
        if (!dir.canWrite()) {
            return new BaseState(false, AppInfo.PERMISSION_DENIED);
        }
        return new BaseState(true);
    }

    @Override
    public void save(File file, String savePath, String fileName) throws IOException {
        // Files.move without options fails if the target file already exists.
        Files.move(file.toPath(), Paths.get((String) config.get("rootPath"), savePath, fileName));
    }

    @Override
    public void save(byte[] content, String savePath, String fileName) throws IOException {
        // Files.write creates the file or truncates an existing one.
        Files.write(Paths.get((String) config.get("rootPath"), savePath, fileName), content);
    }

    @Override
    public State listFile(int index) {
        return new com.baidu.ueditor.hunter.FileManager(config).listFile(index);
    }
}
