/*
 * Runs the control-connection accept loop while the server is RUNNING, applying linger and
 * TCP_NODELAY settings to each socket. Each connection is served inline by one shared CtrlGateway,
 * so the next accept waits until processRequest returns. When the loop ends the listener disposes
 * the server and marks it STOPPED.
 */
package com.renmeno.tibero.gateway.server;

import com.renmeno.tibero.gateway.comm.CtrlGateway;
import com.renmeno.tibero.gateway.config.GatewayConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class CtrlListener implements Runnable
{
    private static Logger logger = Logger.getLogger(CtrlListener.class);

    private GatewayConfig gwConfig;
    private ServerSocket serverSocket;
    private Server server;
    private CtrlGateway gateway;

    public CtrlListener(Server server, ServerSocket svrSoc, GatewayConfig config, Map activeThrMap)
    {
        this.serverSocket = svrSoc;
        this.server = server;
        this.gwConfig = config;
        this.gateway = new CtrlGateway(config, server.getTbTypeConverter(), activeThrMap);
    }

    public void run()
    {
        logger.info("start ctrl listener");

        // 5: running, 8: terminating, 0: stopped
        server.setServiceState(Service.RUNNING);

        Socket client = null;

        int linger = gwConfig.getLinger();

        while(server.getServiceState() == Service.RUNNING)
        {
            try
            {
                client = serverSocket.accept();
                logger.info("New Ctrl Connection accepted at Socket [" + client + "]");

                // A negative linger disables SO_LINGER; otherwise it is enabled with that many
                // seconds, and 0 makes close reset the connection.
                if(linger < 0)
                    client.setSoLinger(false, 0);
                else
                    client.setSoLinger(true, linger);

                client.setTcpNoDelay(gwConfig.isNodelay());

                gateway.init(client);
                gateway.processRequest();
            }
            catch (IOException ex)
            {
                // An IOException seen while STOPPING ends the loop; otherwise it is logged and
                // accepting continues, as it does for any other exception.
                if(server.getServiceState() == Service.STOPPING)
                    break;
                else
                    logger.error("IOException occurred", ex);
            }
            catch(Exception ex)
            {
                logger.error("Exception occurred", ex);
            }
        }

        server.disposeServer();
        server.setServiceState(Service.STOPPED);
    }

    /**
     * Starts a worker that is not alive, or wakes one thread waiting on its monitor, which notify
     * requires the synchronized block to hold; a NoSuchElementException is logged and rethrown.
     */
    public void startWorkerThread(Worker worker) throws NoSuchElementException
    {
        try
        {
            if(worker.isAlive() == false)
            {
                worker.start();
                Thread.yield();
            }
            else
            {
                synchronized(worker)
                {
                    worker.notify();
                }
            }
        }
        catch (NoSuchElementException e)
        {
            logger.error("No free threads", e);
            throw e;
        }
    }
}
