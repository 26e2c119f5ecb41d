package com.taltario.router.model;

/**
 * One port-forwarding rule. The wire names (name, proto, wanPort, lanPort, lanIp) and the table
 * names (serviceName, externalPort, ip) are both in use, so each alias field is set from the same
 * argument.
 */
public class PortForwardingRule
{
    public String name          = "";
    public String proto         = "";
    public String wanPort       = "";
    public String lanPort       = "";
    public String lanIp         = "";
    public String serviceName   = "";
    public String externalPort  = "";
    public String ip            = "";

    /**
     * name also fills serviceName, wanPort also fills externalPort, and lanIp also fills ip. A
     * port may be a single number or a range such as "8000-8100".
     */
    public PortForwardingRule( String name, String proto, String wanPort, String lanPort, String lanIp )
    {
        this.name           = name;
        this.serviceName    = name;
        this.proto          = proto;
        this.wanPort        = wanPort;
        this.externalPort   = wanPort;
        this.lanPort        = lanPort;
        this.lanIp          = lanIp;
        this.ip             = lanIp;
    }
}
