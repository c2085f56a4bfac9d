/*
 * Drives the path data service as a client would. A static list collects every published message
 * as a parsed JSON object, and requests go in through receiveFromClient on
 * /matlab/pathDataService. Each test records the list's size before acting, so it looks only at
 * what was published afterwards. The service is started once for the class, after a temporary
 * folder holds the roots Alpha, with a subfolder sub, and beta. All tests share the service, the
 * path model and the settings, so one test's changes stay visible to the next. Replies are polled
 * for, because they may be published from another thread.
 */
package com.mathworks.pathdataservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.messageservice.MessageServiceFactory;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingPath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** Joins the service as the example does; surefire sets MW_CD_ANYWHERE_DISABLED=true, matlab.online switches the mode. */
class PathDataServiceTest {
    /**
     * Copy-on-write, so the service can append while tests take snapshots; it is never cleared, so
     * an index taken from its size stays valid for the whole run.
     */
    private static final List<JsonObject> published = new CopyOnWriteArrayList<>();
    /**
     * Static, so one folder serves the whole class and exists before startService runs.
     */
    @TempDir
    static Path dir;
    private static Path alpha;
    private static Path beta;

    @BeforeAll
    static void startService() throws Exception {
        // Creating Alpha/sub and keeping its parent gives Alpha a child folder, while beta stays
        // empty; the roots test relies on this difference.
        alpha = Files.createDirectories(dir.resolve("Alpha/sub")).getParent();
        beta = Files.createDirectories(dir.resolve("beta"));
        // The roots are set before startListening, so the service's first view holds them; beta is
        // given first, so the Alpha-then-beta order checked later comes from the service's
        // sorting.
        setRoots(beta.toString(), alpha.toString());
        // Each published JSON text must be an object, or the parse here throws inside the
        // publishing call.
        MessageServiceFactory.getMessageService().setClient(json -> published.add(JsonParser.parseString(json).getAsJsonObject()));
        PathDataService.startListening();
    }

    @AfterEach
    void leaveRestrictedMode() {
        // Restricted mode is only this system property, so clearing it after every test sends the
        // next test back to unrestricted mode.
        System.clearProperty("matlab.online");
    }

    /**
     * Writes the EphemeralRoots setting in group /matlab/desktop/currentfolder, the key the
     * service watches; every set tells that key's listeners.
     */
    private static void setRoots(final String... roots) {
        final SettingPath group = new SettingPath(new SettingPath(), new String[]{"matlab", "desktop", "currentfolder"});
        new Setting<String[]>(group, String[].class, "EphemeralRoots").set(roots);
    }

    /**
     * The message body is the request name plus exactly one argument.
     */
    private static void send(final String request, final String key, final String value) {
        MessageServiceFactory.getMessageService().receiveFromClient("/matlab/pathDataService", Map.of("request", request, key, value));
    }

    /** The data of the first message with this identifier published from index {@code from} on whose JSON holds {@code text}. */
    private static JsonElement await(final int from, final String identifier, final String text) throws InterruptedException {
        // 100 tries 50 ms apart allow roughly five seconds before the test fails; text is matched
        // against the whole message JSON, so it can hit a key as well as a value.
        for (int tries = 0; tries < 100; tries++) {
            for (JsonObject message : since(from)) {
                if (message.get("identifier").getAsString().equals(identifier) && message.toString().contains(text)) {
                    return message.get("data");
                }
            }
            Thread.sleep(50);
        }
        // fail always throws; its generic return type lets it stand as the return value.
        return fail("no " + identifier + " holding " + text);
    }

    /**
     * Looks once, without waiting, so it reports only on messages already published when it is
     * called.
     */
    private static boolean none(final int from, final String identifier) {
        return since(from).stream()
                .noneMatch(message -> message.get("identifier").getAsString().equals(identifier));
    }

    private static List<JsonObject> since(final int from) {
        // Copying first gives a stable list to cut while the service may still append; from must
        // not exceed the size, or subList throws.
        final List<JsonObject> snapshot = List.copyOf(published);
        return snapshot.subList(from, snapshot.size());
    }

    /**
     * Collecting into a set ignores the array's order and duplicates; anything other than an array
     * of strings throws.
     */
    private static Set<String> strings(final JsonElement array) {
        final Set<String> strings = new HashSet<>();
        array.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    @Test
    void startPublishesPathEntries() throws Exception {
        // From index 0, any listPathEntries message since the class started counts, including the
        // one published on start, whatever tests ran before.
        await(0, "listPathEntries", "");
    }

    @Test
    void listPathEntriesRequestAnswersThePath() throws Exception {
        final int from = published.size();
        send("listPathEntries", "from", "client");
        final Set<String> path = new HashSet<>();
        MatlabPathModel.getInstance().getPath().forEach(entry -> path.add(entry.toString()));
        // The expected set is read from the model after the request and compared as a set, so the
        // order of path entries does not matter.
        assertEquals(path, strings(await(from, "listPathEntries", "")));
    }

    @Test
    void hostPathChangePublishesNewEntriesOnlyWhenTheSetChanges() throws Exception {
        final MatlabPathModel model = MatlabPathModel.getInstance();
        int from = published.size();
        model.addPath(new FileLocation(alpha.toString()));
        model.addPath(new FileLocation(beta.toString()));
        // Waiting for a message that holds beta skips any earlier message published after alpha
        // alone; that message must also hold alpha.
        assertTrue(strings(await(from, "listPathEntries", beta.toString())).contains(alpha.toString()));
        from = published.size();
        // Re-adding alpha only moves it to the top, so the set is unchanged; the first
        // listPathEntries after from must therefore already hold dir, or the unchanged set was
        // published.
        model.addPath(new FileLocation(alpha.toString()));
        model.addPath(new FileLocation(dir.toString()));
        final Set<String> entries = strings(await(from, "listPathEntries", ""));
        assertTrue(entries.contains(dir.toString()), "the unchanged set was published first: " + entries);
    }

    @Test
    void accessibleRootsAreTheEnabledRootsSortedByName() throws Exception {
        final int from = published.size();
        send("getAccessibleRoots", "from", "client");
        // The reply's data is an object whose directories array has one entry per root, each with
        // fileInfo and metaData.
        final JsonArray roots = await(from, "listRootFolderResponse", "").getAsJsonObject().getAsJsonArray("directories");
        final List<String> names = new ArrayList<>();
        roots.forEach(root -> names.add(root.getAsJsonObject().getAsJsonObject("fileInfo").get("name").getAsString()));
        // Alpha comes before beta although beta was set first: the order is by name, and A sorts
        // before b whether or not case is ignored.
        assertEquals(List.of("Alpha", "beta"), names);
        final JsonObject alphaMetaData = roots.get(0).getAsJsonObject().getAsJsonObject("metaData");
        // friendlyNameLocation maps the root's folder name to its full path.
        assertEquals(alpha.toString(), alphaMetaData.getAsJsonObject("friendlyNameLocation").get("Alpha").getAsString());
        // The icon travels as a base64 GIF data URL.
        assertTrue(alphaMetaData.get("icon").getAsString().matches("data:image/gif;base64,.+"));
        // Alpha holds sub and beta holds nothing, which is what hasChildren tells apart.
        assertTrue(alphaMetaData.get("hasChildren").getAsBoolean());
        assertFalse(roots.get(1).getAsJsonObject().getAsJsonObject("metaData").get("hasChildren").getAsBoolean());
    }

    @Test
    void newEphemeralRootsRepublishTheRoots() throws Exception {
        final Path gamma = Files.createDirectories(dir.resolve("gamma"));
        final int from = published.size();
        // Replacing the roots must, through the setting's listener, publish a new roots answer
        // that holds gamma.
        setRoots(gamma.toString());
        try {
            final JsonElement roots = await(from, "listRootFolderResponse", gamma.toString());
            // The absence of alpha shows that the roots were replaced, not added to.
            assertFalse(roots.toString().contains(alpha.toString()));
        } finally {
            // Restores both roots even if the test fails, so later tests still see Alpha and beta.
            setRoots(beta.toString(), alpha.toString());
        }
    }

    @Test
    void getMetadataAnswersFolderMetadata() throws Exception {
        final int from = published.size();
        // sub lies below the root Alpha, so the reply names the folder and maps Alpha to its path.
        send("getMetadata", "location", alpha.resolve("sub").toString());
        final JsonObject data = await(from, "folderMetaDataFromJava", "").getAsJsonObject();
        assertEquals("sub", data.getAsJsonObject("fileInfo").get("name").getAsString());
        assertEquals(alpha.toString(), data.getAsJsonObject("metaData").getAsJsonObject("friendlyNameLocation").get("Alpha").getAsString());
    }

    @Test
    void restrictedModeGivesMetadataOnlyUnderARoot() throws Exception {
        System.setProperty("matlab.online", "true");
        final int from = published.size();
        // dir is the parent of both roots, so it lies under no root and gets no reply in
        // restricted mode.
        send("getMetadata", "location", dir.toString());
        assertTrue(none(from, "folderMetaDataFromJava"));
        send("getMetadata", "location", alpha.resolve("sub").toString());
        // Awaiting from the same index shows that the refusal was for dir alone, not for every
        // request.
        await(from, "folderMetaDataFromJava", "sub");
    }

    @Test
    void cdAnywhereFlagFollowsTheMode() throws Exception {
        int from = published.size();
        send("getCdAnywhereFlag", "from", "client");
        // True while unrestricted; after matlab.online is set the answer turns false, so the mode
        // is read on each request rather than once at start.
        assertTrue(await(from, "getCdAnywhereFlagResponse", "").getAsBoolean());
        System.setProperty("matlab.online", "true");
        from = published.size();
        send("getCdAnywhereFlag", "from", "client");
        assertFalse(await(from, "getCdAnywhereFlagResponse", "").getAsBoolean());
    }

    @Test
    void setCwdChangesTheFolderAndGetCwdAnswersIt() throws Exception {
        final Path here = Files.createDirectories(dir.resolve("here"));
        int from = published.size();
        send("setCwd", "path", here.toString());
        final JsonObject fileInfo = await(from, "notifyCWDChange", "here").getAsJsonObject().getAsJsonObject("fileInfo");
        // The notice splits the new folder into its parent as location and its name, which rejoin
        // to the path given.
        assertEquals(here, Path.of(fileInfo.get("location").getAsString(), fileInfo.get("name").getAsString()));
        from = published.size();
        send("getCwd", "from", "client");
        assertEquals("here", await(from, "cwdResponse", "").getAsJsonObject().getAsJsonObject("fileInfo").get("name").getAsString());
    }

    @Test
    void setCwdToNoFolderGivesAFault() throws Exception {
        final Path file = Files.createFile(dir.resolve("a-file.txt"));
        // A missing folder, the bare name beta (which faults even though a root has that name), an
        // empty path and a regular file must each give a fault.
        for (String path : new String[]{dir.resolve("missing").toString(), "beta", "", file.toString()}) {
            // Taken again in each round, so each fault is matched to its own request.
            final int from = published.size();
            send("setCwd", "path", path);
            await(from, "notifyCWDFault", "");
        }
    }

    @Test
    void restrictedModeRefusesAFolderUnderNoRoot() throws Exception {
        System.setProperty("matlab.online", "true");
        final FileLocation before = MatlabPathModel.getInstance().getCurrentFolder();
        final int from = published.size();
        send("setCwd", "path", dir.toString());
        await(from, "cwdNotChanged", "");
        // Besides the cwdNotChanged reply, the model's current folder must be left as it was.
        assertEquals(before, MatlabPathModel.getInstance().getCurrentFolder());
    }

    @Test
    void startServerSideRepublishesPathEntries() throws Exception {
        final int from = published.size();
        // A startServerSide request publishes the path entries again, as the start of the service
        // does.
        send("startServerSide", "from", "client");
        await(from, "listPathEntries", "");
    }

    @Test
    void foldersInALocationAreTheVisibleSubfolders() throws Exception {
        final Path parent = Files.createDirectories(dir.resolve("listing"));
        Files.createDirectories(parent.resolve("shown"));
        Files.createDirectories(parent.resolve(".hidden"));
        Files.createFile(parent.resolve("file.txt"));
        final List<String> names = new ArrayList<>();
        PathDataService.getFoldersInALocation(parent.toString(), false).forEach(folder -> names.add(folder.getFileInfo().getName()));
        // Of a folder, a dot-named folder and a file, only the plain folder is listed, and only
        // once.
        assertEquals(List.of("shown"), names);
    }
}
