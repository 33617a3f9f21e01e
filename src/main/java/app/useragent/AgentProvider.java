package app.useragent;

/**
 * 提供 User-Agent 字符串
 */
public interface AgentProvider {
    String getUserAgent();
}
