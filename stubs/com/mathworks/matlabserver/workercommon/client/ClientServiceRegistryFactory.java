// Stand-in for the host program's class: the properties of the connected client.
package com.mathworks.matlabserver.workercommon.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientServiceRegistryFactory {
    private static final ClientServiceRegistryFacade FACADE = new ClientServiceRegistryFacade();

    public static ClientServiceRegistryFacade getClientServiceRegistryFacade() {
        return FACADE;
    }

    public static class ClientServiceRegistryFacade {
        private final UserManager userManager = new UserManager();

        public UserManager getUserManager() {
            return userManager;
        }
    }

    public static class UserManager {
        private final Map<String, Object> clientTypeProperties = new ConcurrentHashMap<>();

        public Map<String, Object> getClientTypeProperties() {
            return clientTypeProperties;
        }
    }
}
