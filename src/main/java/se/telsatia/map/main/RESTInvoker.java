/*
 * Sends JSON requests to a REST API: license text by basic or bearer login, trial creation,
 * install logging, and an IP request. Each request method builds its body and hands it to
 * getDataFromServer. That method makes a fresh client per call with 5-second timeouts, sends the
 * request, and turns a 401, a 500, a JSON message field or an Error:/Warning:/Information: prefix
 * into an ErrorHandler exception. Otherwise it returns the body text. postServer runs one such
 * call under a progress dialog and shows any failure to the user.
 */
package se.telsatia.map.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

import se.telsatia.map.common.error.ErrorHandler;
import se.telsatia.map.common.error.Logg;
import se.telsatia.map.common.progress.ProgressManagerImpl;
import se.telsatia.map.common.update.UpdateHelper;
import se.telsatia.map.register.RegInfo;
import se.telsatia.map.register.UniqueIdManager;

public class RESTInvoker {
    /**
     * Built lazily by getInstance against IniManager's api/ page, with certificate trust left at
     * the default.
     */
    private static RESTInvoker ms_singleton;
    private final String m_restPage;
    public  static RESTInvoker getInstance() {
        if(ms_singleton == null) {
            ms_singleton = new RESTInvoker(IniManager.getUserPage("api/"), false);
        }
        return ms_singleton;
    }
        /**
         * When true, the client accepts any server certificate and host name; only main creates an
         * instance with it set.
         */
        public final boolean useTrustAllCerts;
    private RESTInvoker(String restPage, boolean useTrustAllCerts) {
        m_restPage = restPage;
        this.useTrustAllCerts = useTrustAllCerts;
    }
    public String getLicenseText(String userName, String password, String UAC) {
        JSONObject data = new JSONObject();
        data.put("uac", UAC);
        HttpPost httpPost = new HttpPost(m_restPage+"license");
        return getDataFromServer(userName,password, data, httpPost);
    }
    public String getLicenseText(String activeToken, String UAC) {
        // Only the first whitespace-separated token of the activation text is sent, as a bearer
        // token; "abc123 extra" sends abc123.
        String lines[] = activeToken.trim().split("\\s+");
        String token = lines[0];
        JSONObject data = new JSONObject();
        data.put("uac", UAC);
        HttpPost httpPost = new HttpPost(m_restPage+"license");
        return getDataFromServer(null, null, token, data, httpPost);
    }
    public String createLicense(String firstName, String lastName, String email,
            String organisation, String password, 
            String uac, String feature, String[] interests, 
            String[] cameras, UpdateHelper.Product product) {
        JSONObject data = new JSONObject();
        data.put("userName", email);
        data.put("firstName", firstName);
        data.put("lastName", lastName);
        data.put("emailAddress", email);
        data.put("organisation", organisation);
        data.put("uac", uac);
        data.put("features", feature);
        data.put("product", product.toString());
        data.put("interests", (Object[])interests);
        data.put("cameras", (Object[])cameras);
        // The password is added after logging so it never reaches the log
        Logg.trace("Create trial data (-password): " + data);
        data.put("password", password);
        HttpPost httpPost = new HttpPost(m_restPage+"license/trial");
        return getDataFromServer(null, null, data, httpPost);
    }
    public String logUser(RegInfo rinfo, UpdateHelper.Platform platformType, 
            UpdateHelper.Product productType, 
            UpdateHelper.UpdateVersion desiredVersion) {
        JSONObject data = new JSONObject();
        String uac;
        // userId becomes a fixed feature code in place of the ID when the record has ID 0 and that
        // feature is active; both branches mint a fresh unique id as the uac.
        if(rinfo.ID == 0 && rinfo.isFeatureActive(RegInfo.LicenseFeature.HySpexRecorder)) {
            uac = UniqueIdManager.generateOneUniqueId();
            data.put("userId", RegInfo.LicenseFeature.HySpexRecorder.getCode());
        } else {
            uac = UniqueIdManager.generateOneUniqueId();
            data.put("userId", rinfo.ID);
        }
        data.put("licenseId", rinfo.LID);
        // Records with no license ID, archived or unbound send a passive claim token built from
        // the fresh uac; otherwise the active serial replaces it as the uac sent.
        if(rinfo.LID == 0 || rinfo.isArchived || rinfo.isUnbound()) {
            data.put("passiveClaim", RegInfo.getPassiveClaimToken(rinfo, uac));
        } else {
            uac = rinfo.getActiveSerial();
        }
        data.put("platform", platformType.getTypeInt());
        data.put("type", productType.getTypeInt());
        data.put("uac", uac);
        data.put("version", desiredVersion.format(false));
        data.put("timestamp", rinfo.TimeStamp);
        HttpPost httpPost = new HttpPost(m_restPage+"log");
        return getDataFromServer(null,null, data, httpPost);
    }
    public String getIPrequest() {
        HttpGet httpGet = new HttpGet(m_restPage+"log/iprequest");
        return getDataFromServer(null,null, null, httpGet);        
    }
    /**
     * Overload with no bearer token.
     */
    private String getDataFromServer (String userName, String password, JSONObject data, HttpRequestBase httpPost) {
        return getDataFromServer(userName, password, null, data, httpPost);
    }
    private String getDataFromServer (String userName, String password, String bearer, JSONObject data, HttpRequestBase httpPost) {
        // Connect, connection-pool and socket timeouts are each 5000 ms, so an unresponsive server
        // fails within seconds.
        org.apache.http.client.config.RequestConfig requestConfig = org.apache.http.client.config.RequestConfig.custom().setConnectTimeout(5000)
                .setConnectionRequestTimeout(5000).setSocketTimeout(5000).build();
        
        CloseableHttpClient httpClient = HttpClients.custom()
                    .setDefaultRequestConfig(requestConfig).build();
        // The default client is closed and rebuilt with the custom SSL context; if building the
        // context fails, the error is logged and the default client is kept.
        if(useTrustAllCerts) {
            // Accepts any server certificate; only meant for local test servers
            X509TrustManager[] trustAllCerts = new X509TrustManager[] {
                new X509TrustManager() {
                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                    @Override
                    public void checkClientTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                    }
                    @Override
                    public void checkServerTrusted(
                        java.security.cert.X509Certificate[] certs, String authType) {
                    }
                }
            }; 

            try {
                SSLContext sc = SSLContext.getInstance("SSL"); 
                sc.init(null, trustAllCerts, new java.security.SecureRandom()); 
                IOUtils.closeQuietly(httpClient);
                httpClient = HttpClients.custom().setDefaultRequestConfig(requestConfig).
                        setSSLContext(sc).setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE).build();
            } catch (NoSuchAlgorithmException | KeyManagementException ex) {
                Logg.error("Failed to install ssl exception", ex);
            }
        }
        try {
            httpPost.addHeader("Content-Type", "application/json");
            httpPost.addHeader("X-CSRF-Token", "Fetch");
            // A username takes precedence: basic auth is sent when one is given, and the bearer
            // token only otherwise.
            if(userName != null) {
                httpPost.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((userName+":"+password).getBytes()));
            } else {
                if(bearer != null) {
                    httpPost.addHeader("Authorization", "Bearer " + bearer);
                }
            }
            // The cast needs a request that carries a body; getIPrequest sends a GET with null
            // data, so it never reaches this cast.
            if(data != null) {
                ((HttpEntityEnclosingRequestBase)httpPost).setEntity(new StringEntity(data.toString()));
            }
            HttpResponse response = httpClient.execute(httpPost);
            // A 401 becomes a login or activation-code message depending on which credential was
            // sent; with neither, the body is parsed as usual.
            if(response.getStatusLine().getStatusCode() == 401) {
                if(userName != null) {
                    throw new ErrorHandler.InformationMessageException("Username and password is incorrect", "Incorrect login");
                } else {
                    if(bearer != null) {
                        throw new ErrorHandler.InformationMessageException("Activation code is incorrect", "Incorrect activation code");
                    }
                }
            }
            if(response.getStatusLine().getStatusCode() == 500) {
                throw new ErrorHandler.InformationMessageException("Status:500 Unknown error");
            }
            // Each line gets a trailing newline, so a non-empty result always ends with one.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()))) {
                StringBuilder out = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line);
                    out.append("\n");
                }
                String ret = out.toString();
                // Any JSON body with a message field is thrown as an information message instead
                // of being returned.
                if(ret.startsWith("{")) {
                    JSONObject returnJSON = new JSONObject(ret);
                    if(returnJSON.has("message")) {
                        throw new ErrorHandler.InformationMessageException(returnJSON.getString("message"));
                    }
                }
                // Each prefix check drops the prefix and one more character, then trims; "Error:
                // Expired" gives "Expired".
                if(ret.startsWith("Error:")) {
                    throw new ErrorHandler.ErrorMessageException(ret.substring(7).trim());
                }
                if(ret.startsWith("Warning:")) {
                    throw new ErrorHandler.WarningMessageException(ret.substring(9).trim());
                }
                if(ret.startsWith("Information:")) {
                    throw new ErrorHandler.InformationMessageException(ret.substring(13).trim());
                }
                return ret;
            }
        } catch (ConnectTimeoutException e) {
            Logg.error("Connection timeout:"+e.getMessage());
            return null;
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        } finally {
            // The client is closed after every call, on success or failure.
            IOUtils.closeQuietly(httpClient);
        }
    }

    /**
     * Runs the post inside a progress manager and returns its result after invokeNow, or null on
     * failure. A message exception shows its own text, title and option type. Any other exception
     * is logged and shown as a connection warning.
     */
    public static String postServer(final JComponent parent, PostInterface post) {
        ProgressManagerImpl progressManager = new ProgressManagerImpl(parent) {
            @Override
            public Object doWork() {
                setInfoText("Activating license");
                try {
                    return post.post();
                } catch (ErrorHandler.MessageException e) {
                    Finish();//Stänger ner progess    
                    JOptionPane.showConfirmDialog(parent, e.getMessage()+"\nPlease contact license@acme.example for support", e.getTitle(), JOptionPane.DEFAULT_OPTION, e.getOptionType(), null);
                } catch(Exception e) {
                    Finish();//Stänger ner progess
                    Logg.warn("POST error", e);
                    JOptionPane.showConfirmDialog(parent, "Cannot connect to Acme License server\n"
                            + "Please check your internet connection and try again\n\n"
                            + "Cause: "+e.getMessage(), "Cannot connect", JOptionPane.DEFAULT_OPTION, 
                            JOptionPane.WARNING_MESSAGE, null);
                }
                return null;
            }
        };
        progressManager.invokeNow();
        return (String)progressManager.getResult();
    }
    /**
     * One request returning the server text, small enough to pass as a lambda to postServer.
     */
    public interface PostInterface {
        public String post();
    
    }
    /**
     * Manual check: starts the application without showing it, sends a log request and a trial
     * creation with sample values through an instance that accepts any certificate, prints both
     * replies and exits.
     */
    public static void main(String[] args) throws Exception {
        try {
            Evince.initNoShow();
            RegInfo info = new RegInfo();
            info.ID = 2108;
            info.LID = 2382;
            info.TimeStamp = 1692694713;
            info.serialUAC = "a";
            RESTInvoker server = new RESTInvoker(IniManager.getUserPage("api/"), true);
            String licensStr = server.logUser(info, UpdateHelper.getPlatform(), UpdateHelper.Product.Breeze, new UpdateHelper.UpdateVersion("2021.2.0"));
            System.out.println("License from log: "+licensStr);
            String licenseStr2 = server.createLicense("Jane", "Doe", "jane+"+UUID.randomUUID().toString().substring(0,6)+"@acme.example", "Acme AB", "password",
                    UniqueIdManager.generateOneUniqueId(),"",new String[]{"UAV"},new String[]{"HySpex"}, UpdateHelper.Product.Breeze);
            System.out.println("License from create: "+licenseStr2);
        } catch(Exception e) {
            Logg.error("Init", e);
        }
        System.exit(0);
    }

}
