/*
 * Device information contract: init and refresh gather data, and the other methods query network,
 * storage, memory and CPU.
 */
package com.meldaren.recommandationapp.util;

public interface IDevice {
    public void init();
    public void refresh();
    public String getNetworkInfo();
    public long[] getRomMemroy();
    public void getTotalMemory();
    public long[] getSDCardInfo();
    public String[] getCpuInfo();
}
