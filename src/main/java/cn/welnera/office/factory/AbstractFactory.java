package cn.welnera.office.factory;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 转换为Html的工厂
 *
 */
public interface AbstractFactory {
    /**
     * 转换为HTML文件
     *
     * @param inputStream  输入流，可直接传入文件获取流
     * @param outputStream 输出流
     */
    void convert(InputStream inputStream, OutputStream outputStream) throws Exception;
}
