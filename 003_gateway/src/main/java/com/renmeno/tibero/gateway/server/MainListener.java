/*
 * Runs the main accept loop: while the server is RUNNING it accepts a client, applies linger and
 * TCP_NODELAY, borrows a Worker from the server's WorkerPool under a fresh id, initializes that
 * worker's Gateway with the socket, config, both type converters, svrId and the id, then starts or
 * wakes the worker. Requests are served on the worker thread, so the loop returns to accept at
 * once. On exit it disposes the server and marks it STOPPED.
 */
package com.renmeno.tibero.gateway.server;

import com.renmeno.tibero.gateway.comm.Gateway;
import com.renmeno.tibero.gateway.config.GatewayConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class MainListener implements Runnable
{
    private static Logger logger = Logger.getLogger(MainListener.class);

    private GatewayConfig gwConfig;
    private ServerSocket serverSocket;
    private Server server;
    private int svrId;

    public MainListener(Server server, ServerSocket svrSoc, GatewayConfig config, int svrId)
    {
        this.server = server;
        this.serverSocket = svrSoc;
        this.gwConfig = config;
        this.svrId = svrId;
    }

    public void run()
    {
        logger.info("start main listener");

        // 5: running, 8: terminating, 0: stopped
        server.setServiceState(Service.RUNNING);

        Socket client = null;
        Worker worker = null;
        Gateway gateway = null;

        int linger = gwConfig.getLinger();

        logger.info("run server");
        while(server.getServiceState() == Service.RUNNING)
        {
            try
            {
                client = serverSocket.accept();
                logger.info("New Connection accepted at Socket [" + client + "]");

                if(linger < 0)
                    client.setSoLinger(false, 0);
                else
                    client.setSoLinger(true, linger);

                client.setTcpNoDelay(gwConfig.isNodelay());

                WorkerPool workerPool = server.getWorkerPool();
                Integer newTid = workerPool.getNewId();
                // Borrowing is keyed by the new id; a NoSuchElementException here closes the
                // just-accepted socket and the loop goes on to the next client.
                worker = (Worker)workerPool.borrowObject(newTid);
                gateway = worker.getGateway();
                gateway.init(client, gwConfig, server.getTbTypeConverter(), server.getTargetTypeConverter(), svrId, newTid);
                startWorkerThread(worker);
            }
            catch (NoSuchElementException ex)
            {
                logger.error("Cannot borrow object from thread Pool", ex);
                try
                {
                    client.close();
                }
                catch (IOException e)
                {
                    logger.error("Cannot close client socket", e);
                }
            }
            catch (IOException ex)
            {
                // Only an IOException seen while STOPPING ends the loop; other exceptions are
                // logged and the loop keeps accepting.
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
     * Calls start on a worker that is not alive; otherwise notifies one thread waiting on its
     * monitor, which the synchronized block must hold. Thread.yield only hints that the new thread
     * may run first.
     */
    public void startWorkerThread(Worker worker)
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
}
