package com.lorbelia.adapter;

/**
 * A pet with a device for the anti-loss scan: isLoss means not seen in this scan round.
 */
public class LossDev {
    private String addr;
    private String name;
    private boolean isLoss;

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLoss() {
        return isLoss;
    }

    public void setIsLoss(boolean isLoss) {
        this.isLoss = isLoss;
    }

    @Override
    public String toString() {
        return "LossDev{addr=" + addr + ", name=" + name + ", isLoss=" + isLoss + "}";
    }
}
