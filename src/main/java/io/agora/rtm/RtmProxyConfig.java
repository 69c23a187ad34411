package io.agora.rtm;

import io.agora.rtm.RtmConstants.RtmProxyType;

/**
 * @brief Explanation of an Proxy.
 */
public class RtmProxyConfig {
    /**
     * set proxy type
     */
    private RtmProxyType proxyType = RtmProxyType.NONE;

    /**
     * set server
     */
    private String server = "";

    /**
     * set port of proxy server
     */
    private int port = 0;

    /**
     * set username of proxy server
     */
    private String account = "";

    /**
     * set password of proxy server
     */
    private String password = "";

    /**
     * @brief default construction
     */
    public RtmProxyConfig() {
    }

    /**
     * @brief construction
     * @param type  set proxy type
     * @param server  set server
     * @param port  set port of proxy server
     */
    public RtmProxyConfig(RtmProxyType type, String server, int port) {
        // The account and password stay as empty strings, not null, so toString prints nothing for
        // them.
        proxyType = type;
        this.server = server;
        this.port = port;
    }

    /**
     * @brief construction
     * @param type  set proxy type
     * @param server  set server
     * @param port  set port of proxy server
     * @param account set username of proxy server
     * @param password set password of proxy server
     */
    public RtmProxyConfig(RtmProxyType type, String server, 
                        int port, String account, String password) {
        proxyType = type;
        this.server = server;
        this.port = port;
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return this.account;
    }

    public String getPassword() {
        return this.password;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * This returns the numeric code from RtmProxyType.getValue, not the enum, even though
     * setProxyType takes the enum.
     */
    public int getProxyType() {
        return RtmProxyType.getValue(proxyType);
    }

    public String getServer() {
        return this.server;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProxyType(RtmProxyType proxyType) {
        this.proxyType = proxyType;
    }

    public void setServer(String server) {
        this.server = server;
    }

    @Override
    public String toString() {
        // The password is never printed: "******" if it is set, nothing if it is null or empty.
        // The account and server are printed as they are.
        return "RtmProxyConfig {" +
          "proxyType: " + proxyType +
          ", server: " + server +
          ", port: " + port +
          ", account: " + account +
          ", password: " + (password == null || password.isEmpty() ? "" : "******") +
          "}";
    }
}
