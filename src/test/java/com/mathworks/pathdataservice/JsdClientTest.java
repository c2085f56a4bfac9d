/*
 * Checks that when the connected client's type property is jsd_rmi before the service starts, the
 * service publishes nothing, not even the path entries that starting publishes in the other test
 * class. It also checks that the service leaves a getCdAnywhereFlag request unanswered.
 */
package com.mathworks.pathdataservice;

import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Runs in a JVM of its own (see the pom): the service must not be started before. */
class JsdClientTest {
    @Test
    void jsdClientLeavesTheServiceUnstarted() throws Exception {
        final List<String> published = new CopyOnWriteArrayList<>();
        final MessageService messageService = MessageServiceFactory.getMessageService();
        messageService.setClient(published::add);
        // The property is put in the shared registry before startListening, so it is already there
        // when the service starts.
        ClientServiceRegistryFactory.getClientServiceRegistryFacade().getUserManager().getClientTypeProperties().put("TYPE", "jsd_rmi");
        PathDataService.startListening();
        messageService.receiveFromClient("/matlab/pathDataService", Map.of("request", "getCdAnywhereFlag"));
        // The wait gives any reply from another thread time to arrive, so an empty list means
        // nothing was published within half a second.
        Thread.sleep(500);
        assertEquals(List.of(), published);
    }
}
