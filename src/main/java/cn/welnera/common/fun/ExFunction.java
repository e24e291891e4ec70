package cn.welnera.common.fun;

/**
 * 可抛出异常的函数，同 {@link java.util.function.Function}
 *
 * @param <T> 参数类型
 * @param <R> 返回类型
 */
@FunctionalInterface
public interface ExFunction<T, R> {
    /**
     * 执行函数
     *
     * @param t 参数
     * @return 结果
     */
    R apply(T t) throws Exception;
}
