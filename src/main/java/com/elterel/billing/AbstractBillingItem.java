package com.elterel.billing;

/**
 * Items are matched by findItem comparing getId() with equals().
 */
public interface AbstractBillingItem {
    /**
     * @return  purchase id.
     */
    public String getId();
}
