/*
 * Connects a client over one message channel to the desktop's path model: it answers requests for
 * path entries, the current folder, folder metadata, accessible roots and the cd-anywhere flag,
 * and changes folder on request. After start, listeners on the path model republish path entries
 * when they change and announce folder changes, and a settings listener rebuilds temporary
 * address-bar roots. State is static and shared: pathCache holds the last published entries,
 * currentFolder the last announced folder, serviceStarted guards setup. Path-entry work runs on
 * one daemon thread, in submission order.
 */
package com.mathworks.pathdataservice;

import com.mathworks.addressbar_api.AddressBarAPI;
import com.mathworks.addressbar_api.AddressBarPluginManager;
import com.mathworks.addressbar_api.SimpleAddressBarPlugin;
import com.mathworks.fileutils.MatlabPath;
import com.mathworks.fileutils.UIFileUtils;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.environment.context.Util;
import com.mathworks.matlabserver.connector.api.ConnectorLifecycle;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.messageservice.Subscriber;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAdapter;
import com.mathworks.services.settings.SettingChangeEvent;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;
import com.mathworks.util.ShutdownRuntimeException;
import com.mathworks.util.ThreadUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

public class PathDataService {

    /**
     * Every subscription and publish in this class uses this single channel, so the client must
     * tell replies apart by identifier.
     */
    private static final String CHANNEL_NAME = "/matlab/pathDataService";
    private static MessageService messageService = MessageServiceFactory.getMessageService();
    /**
     * Holds the last path-entry set sent to the client; publishPathEntries replaces it and
     * publishPathEntriesIfChanged compares against it.
     */
    private static Set<String> pathCache = Collections.synchronizedSet(new HashSet<String>());
    private static PathUpdateCallback pathUpdateCallback;
    /**
     * Set only after the listeners are attached, so start() runs the one-time setup once and later
     * calls just republish path entries.
     */
    private static boolean serviceStarted = false;
    /**
     * Last folder announced with CWD_CHANGE; null until the first allowed folder is seen, and
     * GET_CWD sends nothing while it is null.
     */
    private static FileLocation currentFolder;
    /**
     * One thread runs each submitted path-entry job in turn, so a publish never interleaves with
     * another compare-and-publish.
     */
    private static ExecutorService cachedPathEntriesThread = ThreadUtils.newSingleDaemonThreadExecutor("PathDataService cache");
    private static MatlabPathModel matlabPathModel;
    private static SettingAdapter ephemeralRootsListener = null;
    /**
     * Plugins created from the EphemeralRoots setting are kept here so the next update can remove
     * exactly those before adding the new list.
     */
    private static Collection<AddressBarAPI> ephemeralAddressBarPlugins = new CopyOnWriteArrayList<>();

    /**
     * Called when the connector starts; clients of the jsd type are skipped, and a
     * ShutdownRuntimeException from start is ignored.
     */
    @ConnectorLifecycle(ConnectorLifecycle.Phase.CONNECTOR_STARTED)
    public static void startListening() {
        if (!isJSD()) {
            try {
                start();
            } catch (ShutdownRuntimeException ignored) {
            }
        }
    }

    /**
     * Reads the TYPE client property; a missing value counts as not jsd, and any value beginning
     * with "jsd" counts.
     */
    private static boolean isJSD() {
        final String type = (String) ClientServiceRegistryFactory.getClientServiceRegistryFacade().getUserManager()
                .getClientTypeProperties().get("TYPE");
        if (type != null && type.startsWith("jsd")) {
            return true;
        }
        return false;
    }

    /**
     * A START_SERVER_SIDE request can call this again; setup is then skipped, but a fresh
     * path-entry publish is still queued so the client always gets the entries.
     */
    private static void start() {
        if (!serviceStarted) {
            matlabPathModel = MatlabPathModel.getInstance();
            startService();
        }
        cachedPathEntriesThread.submit(new Runnable() {
            @Override
            public void run() {
                publishPathEntries(getMatlabPathEntriesList());
            }
        });
    }

    /**
     * Setup order: subscribe, create pathUpdateCallback, attach the path and folder listeners,
     * mark started, hook and load ephemeral roots (which publishes the root list), and finally
     * call handleCwdChangeEvent, which announces the starting folder because currentFolder is
     * still null.
     */
    private static void startService() {
        messageService.subscribe(CHANNEL_NAME, getSubscriber());
        final PropertyChangeListener pathListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                publishPathEntriesIfChanged();
            }
        };
        pathUpdateCallback = new PathUpdateCallback();
        final PropertyChangeListener cwdListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent e) {
                handleCwdChangeEvent();
            }
        };

        matlabPathModel.addPropertyChangeListener("path", pathListener);
        matlabPathModel.addPropertyChangeListener("current-folder", cwdListener);
        serviceStarted = true;
        addEphemeralRootListener();
        updateEphemeralRoots();
        handleCwdChangeEvent();
    }

    /**
     * Dispatches on the message's "request" string; unknown requests get no reply, and a message
     * without that field throws NullPointerException at the first equals.
     */
    private static Subscriber getSubscriber() {
        return new Subscriber() {
            public void handle(final Message receivedMessage) {
                final Map<String, Object> eventData = getData(receivedMessage);
                final String request = (String) eventData.get("request");
                if (request.equals(MessagesFromJs.GET_PATH_ENTRIES.getId())){
                    // Path-entry reads go to the single path thread rather than running on the
                    // message thread.
                    cachedPathEntriesThread.submit(() -> publishPathEntries(getMatlabPathEntriesList()));
                } else if(request.equals(MessagesFromJs.GET_ACCESSISBLE_ROOTS.getId())){
                    publishFoldersInRootLocation(CHANNEL_NAME);
                } else if(request.equals(MessagesFromJs.GET_METADATA.getId())){
                    final String path = (String) eventData.get("location");
                    final FileLocation location = new FileLocation(path);
                    // Metadata is sent only for a location that cd-anywhere allows or that lies
                    // under an enabled custom root; otherwise the request gets no reply.
                    if (cdAnywhere() || PathPropertiesProvider.isAccessiblePath(location.toFile().toPath())) {
                        publishCwdMetaData(MessagesToJs.CWD_METADATA, location);
                    }
                } else if(request.equals(MessagesFromJs.GET_CD_ANYWHERE_FLAG.getId())){
                    final PathServiceMessage response = new PathServiceMessage(MessagesToJs.GET_CD_ANYWHERE_FLAG.getId(), cdAnywhere());
                    messageService.publish(CHANNEL_NAME, response);
                } else if(request.equals(MessagesFromJs.START_SERVER_SIDE.getId())){
                    start();
                } else if(request.equals(MessagesFromJs.GET_CWD.getId())){
                    if (currentFolder != null) {
                        publishCwdMetaData(MessagesToJs.CWD_RESPONSE, currentFolder);
                    }
                } else if(request.equals(MessagesFromJs.SET_CWD.getId())){
                    // The target comes from the "path" field, not "location" as for metadata
                    // requests.
                    setCWD((String) eventData.get("path"));
                }
            }

            private Map<String, Object> getData(final Message receivedMessage) {
                // Unchecked cast: each message on this channel is expected to carry a map payload.
                return (Map<String, Object>) receivedMessage.getData();
            }
        };

    }

    /**
     * Announces a change only when the model's folder differs from the last announced one and is
     * allowed; a disallowed folder leaves currentFolder unchanged and sends nothing.
     */
    private static void handleCwdChangeEvent() {
        final FileLocation cwd = matlabPathModel.getCurrentFolder();
        if (!cwd.equals(currentFolder)) {
            if (cdAnywhere() || PathPropertiesProvider.isAccessiblePath(cwd.toFile().toPath())) {
                currentFolder = cwd;
                publishCwdMetaData(MessagesToJs.CWD_CHANGE, cwd);
            }
        }
    }

    /**
     * Publishes only when the set differs from pathCache: with cache {A, B} and a new set {A, C}
     * the sizes match but the containment checks fail, so the set is sent; an identical set is
     * not.
     */
    private static void publishPathEntriesIfChanged() {
        cachedPathEntriesThread.submit(new Runnable() {
            @Override
            public void run() {
                HashSet<String> resolvedPathSet = getMatlabPathEntriesList();
                final boolean shouldPublishPathEntries = pathCache.size() != resolvedPathSet.size()
                        || !pathCache.containsAll(resolvedPathSet)
                        || !resolvedPathSet.containsAll(pathCache);
                if (shouldPublishPathEntries) {
                    publishPathEntries(resolvedPathSet);
                }
            }
        });
    }

    /**
     * Entries become their string form in a hash set, so duplicates collapse and order is not
     * kept.
     */
    private static HashSet<String> getMatlabPathEntriesList() {
        final List<FileLocation> pathEntries = matlabPathModel.getPath();
        HashSet<String> resolvedPathSet = new HashSet<String>();
        for (FileLocation entry : pathEntries) {
            resolvedPathSet.add(entry.toString());
        }
        return resolvedPathSet;
    }

    private static void publishPathEntries(final HashSet<String> resolvedPathSet) {
        // The cache is replaced before publishing so the next change check compares against what
        // was just sent.
        pathCache = resolvedPathSet;
        final PathServiceMessage response = new PathServiceMessage(MessagesToJs.PATH_ENTRIES.getId(), resolvedPathSet);
        messageService.publish(CHANNEL_NAME, response);
    }
    
    private static void publishCwdMetaData(final MessagesToJs identifier, final FileLocation location) {
        // The folder icon is looked up with useSubFolderAPI false, unlike custom roots.
        final CurrentFolderData res = new CurrentFolderData(location, false);
        final PathServiceMessage response = new PathServiceMessage(identifier.getId(), res);
        messageService.publish(CHANNEL_NAME, response);
    }

    /**
     * Answers an invalid, relative or known-missing path with CWD_FAULT; Files.notExists is false
     * when existence cannot be determined, so such a path is still tried. Outside cd-anywhere mode
     * the path must also lie under an enabled custom root.
     */
    private static void setCWD(final String path) {
        try {
            final Path pathToSet = Paths.get(path);
            if (!Files.notExists(pathToSet) && pathToSet.toFile().isAbsolute()) {
                if (!cdAnywhere()) {
                    checkIfAccessibleElseSetOldPath(pathToSet);
                } else {
                    // The outcome of the change is reported through pathUpdateCallback.
                    MatlabPath.setCWD(pathToSet.toString(), pathUpdateCallback);
                }
            } else {
                publishChangeDirError(path);
            }

        } catch (InvalidPathException e) {
            publishChangeDirError(path);
        }
    }

    private static void publishChangeDirError(final String path) {
        // The error text comes from the changedir.error resource with the path inserted in single
        // quotes.
        final String message = MessageFormat.format(ExplorerResources.getString("changedir.error"), "'" + path + "'");
        final PathServiceMessage response = new PathServiceMessage(MessagesToJs.CWD_FAULT.getId(), message);
        messageService.publish(CHANNEL_NAME, response);
    }

    /**
     * A path outside the enabled custom roots is not set, and the client gets CWD_NOT_CHANGED with
     * empty data instead of a fault.
     */
    private static void checkIfAccessibleElseSetOldPath(final Path pathToSet) {
        if (PathPropertiesProvider.isAccessiblePath(pathToSet)) {
            MatlabPath.setCWD(pathToSet.toString(), pathUpdateCallback);
        } else {
            final PathServiceMessage response = new PathServiceMessage(MessagesToJs.CWD_NOT_CHANGED.getId(), "");
            messageService.publish(CHANNEL_NAME, response);
        }
    }

    /**
     * Forwards the result as CWD_FAULT only when the execution status is 2; any other status sends
     * nothing.
     */
    private static class PathUpdateCallback implements CompletionObserver {
        @Override
        public void completed(final int status, final Object result) {
            if (Matlab.getExecutionStatus(status) == 2) {
                final PathServiceMessage response = new PathServiceMessage(MessagesToJs.CWD_FAULT.getId(), result);
                messageService.publish(CHANNEL_NAME, response);
            }
        }
    }

    /**
     * Envelope for each outgoing message: identifier names the reply kind and data holds its
     * payload; it has no accessors.
     */
    private static class PathServiceMessage {
        private String identifier;
        private Object data;

        public PathServiceMessage(final String identifier, final Object data) {
            this.identifier = identifier;
            this.data = data;
        }
    }

    /**
     * Each call makes its own single-thread executor; shutdown after submit lets the queued task
     * finish and then ends the thread. Roots are sorted by display name and sent with "/" as
     * parent path.
     */
    private static void publishFoldersInRootLocation(final String channelName) {
        final ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("PathDataService:publishFoldersInRootLocation");
        executorService.submit(() -> {
            final ArrayList<CurrentFolderData> customRoots = getCustomRoots();
            customRoots.sort(new NameSorter());
            final ListFolderResponse res  = new ListFolderResponse(customRoots, "/");
            final PathServiceMessage response = new PathServiceMessage(MessagesToJs.ACCESSIBLE_ROOTS.getId(), res);
            messageService.publish(channelName, response);
        });
        executorService.shutdown();
    }

    /**
     * Only enabled custom roots are included, each built with useSubFolderAPI true, so each one
     * lists its folder and renders an icon.
     */
    private static ArrayList<CurrentFolderData> getCustomRoots() {
        final ArrayList<CurrentFolderData> roots = new ArrayList<CurrentFolderData>();
        final Collection<AddressBarAPI> customRoots = PathPropertiesProvider.getCustomRoots();
        for (AddressBarAPI cusRoot : customRoots) {
            if (cusRoot.isEnabled()) {
                final CurrentFolderData dirObj = new CurrentFolderData(new FileLocation(cusRoot.getLocation().toString()), true);
                roots.add(dirObj);
            }
        }
        return roots;
    }

    /**
     * Returns metadata for the non-hidden direct subfolders of location in listing order,
     * unsorted; a missing or unreadable location gives an empty list.
     */
    public static ArrayList<CurrentFolderData> getFoldersInALocation(final String location, final boolean useSubFolderAPI) {
        final ArrayList<CurrentFolderData> subFoldersList = new ArrayList<CurrentFolderData>();
        final File[] directories = new File(location).listFiles() != null ? new File(location).listFiles() : new File[]{};
        for (File sub : directories) {
            if (sub.isDirectory() && !sub.isHidden()) {
                final CurrentFolderData dirObj = new CurrentFolderData(new FileLocation(sub.toPath().toString()), useSubFolderAPI);
                subFoldersList.add(dirObj);
            }
        }
        return subFoldersList;
    }

    public static final class NameSorter implements Comparator<CurrentFolderData> {

        @Override
        public int compare(final CurrentFolderData x, final CurrentFolderData y) {
            // Compares by each folder's name, which for a root is its full path string.
            return UIFileUtils.compareFileNamesForDisplay(x.getFileInfo().getName(), y.getFileInfo().getName());
        }
    }

        /**
         * Payload of ACCESSIBLE_ROOTS: the folder list and the parent path it is shown under.
         */
        private static class ListFolderResponse {
        ArrayList<CurrentFolderData> directories;
        String parentPath;

        public ListFolderResponse(final ArrayList<CurrentFolderData> directories, final String parentPath) {
            this.directories = directories;
            this.parentPath = parentPath;
        }
    }

    /**
     * True unless running online with MW_CD_ANYWHERE_DISABLED set to exactly "true": offline gives
     * true, online with the variable unset gives true, online with "true" gives false.
     */
    private static boolean cdAnywhere() {
        return !Util.isMATLABOnline() || !"true".equals(System.getenv("MW_CD_ANYWHERE_DISABLED"));
    }

    private static Setting<String[]> getEphemeralRootsSetting() throws SettingNotFoundException, SettingTypeException {
        // Addresses the EphemeralRoots string-array setting under matlab/desktop/currentfolder; a
        // new Setting object is built on every call.
        SettingPath cfbSettingGroup = new SettingPath(new SettingPath(), new String[]{"matlab", "desktop", "currentfolder"});
        return new Setting<String[]>(cfbSettingGroup, String[].class, "EphemeralRoots");
    }

    private static void addEphemeralRootListener() {
        // Removing any earlier listener first keeps repeated calls from stacking listeners on the
        // setting.
        removeEphemeralRootListener();

        ephemeralRootsListener = new SettingAdapter() {
            @Override
            public void settingChanged(SettingChangeEvent e) {
                updateEphemeralRoots();
            }
        };

        try {
            Setting<String[]> ephemeralRoots = getEphemeralRootsSetting();
            ephemeralRoots.addListener(ephemeralRootsListener);
        } catch (Exception e) {
            // If the setting cannot be reached the failure is only logged, and no change
            // notifications will arrive.
            Log.logException(e);
        }
    }

    private static void removeEphemeralRootListener() {
        if (ephemeralRootsListener != null) {
            try {
                Setting<String[]> ephemeralRoots = getEphemeralRootsSetting();
                ephemeralRoots.removeListener(ephemeralRootsListener);
            } catch (Exception e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Replaces the previous ephemeral plugins with one SimpleAddressBarPlugin per setting entry,
     * then republishes the root list. Old plugins are removed before the setting is read, so if
     * the setting is missing they stay removed and no root list is sent.
     */
    private static void updateEphemeralRoots() {
        AddressBarPluginManager addressBarPluginManager = AddressBarPluginManager.getInstance();

        for (AddressBarAPI plugin : ephemeralAddressBarPlugins) {
            addressBarPluginManager.removePlugin(plugin);
        }
        ephemeralAddressBarPlugins.clear();

        try {
            Setting<String[]> ephemeralRoots = getEphemeralRootsSetting();
            String[] roots = ephemeralRoots.get();

            for(String root: roots) {
                AddressBarAPI plugin = new SimpleAddressBarPlugin(root);
                ephemeralAddressBarPlugins.add(plugin);
                addressBarPluginManager.addPlugin(plugin);
            }

            publishFoldersInRootLocation(CHANNEL_NAME);
        } catch (SettingNotFoundException | SettingTypeException e) {
            Log.logException(e);
        }
    }
}
