/*
 * Wraps one Star printer port: it records a port name, MAC address and model name, opens the port
 * and checks the printer's status, then writes one command buffer and releases the port.
 * checkAndSetup must return null before sendCommand runs, because only that path stores the open
 * port in mPort. sendCommand then releases the port and clears mPort, so every print needs a fresh
 * checkAndSetup first.
 */
package com.brilaria.IvyCosmetics4Android.printer;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;
import com.starmicronics.stario.StarPrinterStatus;
import com.starmicronics.starioextension.ICommandBuilder;

public class Printer {
    /**
     * Port name handed to StarIOPort.getPort; it is set by init or setPortInfo and stays null
     * until one of them runs.
     */
    private String mPortName;
    private String mMacAddress;
    private String mModelName;
    /**
     * Open port, held only from a checkAndSetup that returned null until the next sendCommand;
     * null before that and after each send.
     */
    private StarIOPort mPort;

    /**
     * Takes the model name from the caller rather than from portInfo, unlike setPortInfo, which
     * reads it from portInfo.
     */
    public void init(PortInfo portInfo, String modelName){
        mPortName = portInfo.getPortName();
        mMacAddress = portInfo.getMacAddress();
        mModelName = modelName;
    }

    public void setPortInfo(PortInfo portInfo){
        mPortName = portInfo.getPortName();
        mMacAddress = portInfo.getMacAddress();
        mModelName = portInfo.getModelName();
    }

    public String getmPortName(){
        return mPortName;
    }

    public String getmMacAddress(){
        return mMacAddress;
    }

    public String getmModelName(){
        return mModelName;
    }

    /**
     * Returns null when the printer is online, leaving the port open in mPort; otherwise returns
     * an error and releases the port. When offline, an open cover wins over empty paper, and
     * Offline stands for any other cause: offline with coverOpen false and receiptPaperEmpty true
     * gives OutOfPaper.
     */
    public PrinterManager.PrinterManagerError checkAndSetup() {
        PrinterManager.PrinterManagerError ret = null;
        StarIOPort port = null;

        try {
            // Opens with the "Portable" settings string and a 10000 ms timeout; a failed open can
            // show up as null or as a StarIOPortException, and both end as FailToOpenPort.
            port = StarIOPort.getPort(mPortName, "Portable", 10000);
            if (port == null) {
                ret = PrinterManager.PrinterManagerError.FailToOpenPort;
            }
            else {
                StarPrinterStatus status;

                status = port.retreiveStatus();

                if (status.offline == true) {
                    if (status.coverOpen == true) {
                        ret = PrinterManager.PrinterManagerError.CoverIsOpen;
                    }
                    else if (status.receiptPaperEmpty == true) {
                        ret = PrinterManager.PrinterManagerError.OutOfPaper;
                    }
                    else {
                        ret = PrinterManager.PrinterManagerError.Offline;
                    }
                }
                else {
                    // Only this branch keeps the port; ret stays null, so the release step below
                    // is skipped.
                    mPort = port;
                }
            }
        }
        catch (StarIOPortException e) {
            e.printStackTrace();
            // Also reached when retreiveStatus throws after the port opened; port is then non-null
            // and gets released below.
            ret = PrinterManager.PrinterManagerError.FailToOpenPort;
        }

        // Releases only on failure, because on success the port must stay open for sendCommand.
        if (ret != null && port != null) {
            try {
                StarIOPort.releasePort(port);
            }
            catch (StarIOPortException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Requires a prior checkAndSetup that returned null, since mPort is set only there. StarIO
     * errors during the write are logged and swallowed, so the caller cannot tell a failed print
     * from a good one.
     */
    public void sendCommand(ICommandBuilder builder) {
        try {
            try {
                // Bounds how long endCheckedBlock may wait on the printer after the write, 30000
                // ms here.
                mPort.setEndCheckedBlockTimeoutMillis(1000 * 30);// 30秒
                mPort.beginCheckedBlock();
                mPort.writePort(builder.getCommands(), 0, builder.getCommands().length);
                mPort.endCheckedBlock();
            }
            catch (StarIOPortException e) {
                e.printStackTrace();
            }
        }
        finally {
            // The port is always released after a single send
            if (mPort != null) {
                try {
                    StarIOPort.releasePort(mPort);
                }
                catch (StarIOPortException e) {
                    e.printStackTrace();
                }

                // Clearing the field makes the next sendCommand depend on a new checkAndSetup.
                mPort = null;
            }
        }
    }
}
