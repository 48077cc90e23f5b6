package com.privatia.app;

/**
 * 项目运行态配置的本地编译常量。
 * 包含 API 地址、包名、构建类型和版本号。
 */
public final class BuildConfig {
    /** 调试模式开关。 */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    /** 应用包名，调试包带 .debug 后缀。 */
    public static final String APPLICATION_ID = "com.privatia.app.debug";
    /** 当前构建类型。 */
    public static final String BUILD_TYPE = "debug";
    /** 版本号。 */
    public static final int VERSION_CODE = 5;
    /** 版本名。 */
    public static final String VERSION_NAME = "1.0.4";
    /** 客户端访问服务端 API 的基础地址。 */
    public static final String API_BASE_URL = "https://203.0.113.17:3001/api/v1/";
}
