package com.talrero.caf.portalclient.system.system;

/**
 * Portal Meta API
 */
public interface IsystemPortType {

    /**
     * Return a unique identifier for this system (the Virtual Machine's ID), the form is
     * kernelId:psystemId:vmId where kernelId is mapped to an kernel deployment, psystemId is the primary system
     * logical name (perConnection, perPortal, perVirtualMachine, perCluster). That allows the VM determine disposition
     * of objects, managed by the kernel (e.g. local disk system is mapped to perVirtualMachine). vmId is each server's
     * logical name (domainName for example); a deployed Portal Kernel is allowed to have several perVM
     * logical names.
     *
     * @return String
     */
    String getvmid();
}
