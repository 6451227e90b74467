/*
 * Builds Apache HttpClient requests against an API endpoint and runs them through one shared
 * client. Each static build method creates a RequestBuilder that already carries an Authorization
 * header. Callers add headers, query parameters and a JSON body, call request() for the concrete
 * request, then pass it to execute() or executeAndGet(). Every response goes through checkStatus,
 * which turns a non-2xx reply into ClientException and buffers a successful body. Checked
 * exceptions are rethrown undeclared through @SneakyThrows.
 */
package co.mirivo.sdk.client;

import co.mirivo.sdk.common.ClientException;
import co.mirivo.sdk.util.Assertions;
import co.mirivo.sdk.util.BaseSerializer;
import co.mirivo.sdk.util.MapRetriever;
import co.mirivo.sdk.util.NullUtil;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpUtil.class);
    /**
     * One client instance is shared by all requests in the process.
     */
    private static HttpClient client = HttpClientBuilder.create().build();

    /**
     * Every factory passes the auth value through withAuth, so a null auth fails with
     * NullPointerException before any request exists.
     */
    public static RequestBuilder buildGet(final String uri, final String path, final String auth) {
        return new RequestBuilder(ReqType.GET, uri, path).withAuth(auth);
    }

    public static RequestBuilder buildPost(final String uri, final String path, final String auth) {
        return new RequestBuilder(ReqType.POST, uri, path).withAuth(auth);
    }

    public static RequestBuilder buildPut(final String uri, final String path, final String auth) {
        return new RequestBuilder(ReqType.PUT, uri, path).withAuth(auth);
    }

    public static RequestBuilder buildDelete(final String uri, final String path, final String auth) {
        return new RequestBuilder(ReqType.DELETE, uri, path).withAuth(auth);
    }

    @SneakyThrows
    public static <H extends HttpRequestBase> Map<String, Object> executeAndGet(final H request) {
        return BaseSerializer.deserialize(execute(request).getEntity().getContent(), MapRetriever.MAP_CLASS);
    }

    @SneakyThrows
    public static <H extends HttpRequestBase> HttpResponse execute(final H request) {
        return checkStatus(client.execute(request));
    }

    private static HttpResponse checkStatus(final HttpResponse response) throws IOException {
        int statusCode = response.getStatusLine().getStatusCode();
        // only 2xx status codes are accepted
        if (!Assertions.checkBetween(statusCode, HttpStatus.SC_OK, HttpStatus.SC_MULTIPLE_CHOICES, true, false)) {
            // The error body is read as UTF-8 text, logged at warn level and carried in the
            // exception with the status code; for example, a 404 reply throws ClientException with
            // 404 and that body text.
            String errorMessage = CharStreams.toString(new InputStreamReader(response.getEntity().getContent(), Charsets.UTF_8));
            log.warn(errorMessage);
            throw new ClientException(statusCode, errorMessage);
        }
        // The body is read into memory, so its connection goes back to the pool even if the caller discards it.
        if (response.getEntity() != null) response.setEntity(new BufferedHttpEntity(response.getEntity()));
        return response;
    }

    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    public static class RequestBuilder {

        @NonNull
        private final ReqType reqType;
        @NonNull
        private final String uri;
        @NonNull
        private final String path;
        private final NullUtil.NullMapBuilder<String, String> headers = NullUtil.nullMapBuilder();
        private final NullUtil.NullMapBuilder<String, String> params = NullUtil.nullMapBuilder();
        private ByteArrayEntity byteArrayEntity;

        private RequestBuilder withAuth(final String authHeader) {
            return withHeader("Authorization", Preconditions.checkNotNull(authHeader));
        }

        public RequestBuilder withHeader(final String key, final Object value) {
            headers.put(key, NullUtil.applyNullable(value, Object::toString, null));
            return this;
        }

        public RequestBuilder withParam(final String key, final Object value) {
            params.put(key, NullUtil.applyNullable(value, Object::toString, null));
            return this;
        }

        @SneakyThrows
        public RequestBuilder withContent(final Object content) {
            headers.put(HttpHeaders.CONTENT_TYPE, "application/json");
            byteArrayEntity = new ByteArrayEntity(BaseSerializer.serializeBytes(content));
            return this;
        }

        @SneakyThrows
        public <H extends HttpRequestBase> H request() {
            // setPath replaces whatever path the base uri already has: a base uri whose path is
            // /base, combined with path /v1/account/firm, yields a uri whose path is only
            // /v1/account/firm; parameters are then appended to the query string.
            URIBuilder uriBuilder = new URIBuilder(uri).setPath(path);
            for (Map.Entry<String, String> entry : params.build().entrySet()) {
                uriBuilder.addParameter(entry.getKey(), entry.getValue());
            }
            // H is chosen by the caller and is not checked here; assigning the result to a
            // mismatched request type throws ClassCastException.
            H request = reqType.create(uriBuilder.build());
            for (Map.Entry<String, String> entry : headers.build().entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
            // A body may only be set on POST or PUT builders, because HttpGet and HttpDelete do
            // not implement HttpEntityEnclosingRequest and this cast would throw.
            if (byteArrayEntity != null) {
                ((HttpEntityEnclosingRequest) request).setEntity(byteArrayEntity);
            }
            return request;
        }

    }

    /**
     * Maps each request kind to its Apache request class; request() uses it to create the concrete
     * request for the built URI.
     */
    enum ReqType {
        GET {
            @Override
            <H extends HttpRequestBase> H create(final URI uri) {
                return (H) new HttpGet(uri);
            }
        },

        POST {
            @Override
            <H extends HttpRequestBase> H create(final URI uri) {
                return (H) new HttpPost(uri);
            }
        },

        PUT {
            @Override
            <H extends HttpRequestBase> H create(final URI uri) {
                return (H) new HttpPut(uri);
            }
        },

        DELETE {
            @Override
            <H extends HttpRequestBase> H create(final URI uri) {
                return (H) new HttpDelete(uri);
            }
        };

        abstract <H extends HttpRequestBase> H create(final URI uri);
    }

}
