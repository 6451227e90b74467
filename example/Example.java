/*
 * Runs one sample session against the back end named by the first argument. It signs in with the
 * given principal and credential, then saves and reads the firm. It creates, reads, updates and
 * deletes one user. Finally it logs out and shows that the next call throws ClientException.
 */
import co.mirivo.sdk.client.SdpClient;
import co.mirivo.sdk.client.modules.AccountsModule;
import co.mirivo.sdk.common.ClientException;
import co.mirivo.sdk.common.MetaFields;
import co.mirivo.sdk.common.Verbose;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * A caller's code: runs every client job against the back end at args[0], as principal args[1] with credential args[2].
 */
public class Example {
    public static void main(final String[] args) {
        SdpClient client = SdpClient.builder(args[0]).principal(args[1]).credential(args[2]).build();
        System.out.println("authenticate: " + client.subject() + ", header " + client.authHeader());

        AccountsModule accounts = new AccountsModule(client);
        accounts.saveFirm(ImmutableMap.of("name", "Acme"));
        System.out.println("getFirm: " + accounts.getFirm(Verbose.NONE) + ", verbose META: " + accounts.getFirm(Verbose.META));

        Map<String, Object> created = accounts.createUser(ImmutableMap.of("name", "ann", "role", "admin"));
        System.out.println("createUser: " + created);
        // The user is read with Verbose.META so the map keeps its meta fields for the update. It
        // is copied into a HashMap because the role is changed in place.
        Map<String, Object> user = new HashMap<>(accounts.getUser(MetaFields.id(created), Verbose.META));
        System.out.println("getUser: " + user);
        user.put("role", "viewer");
        Map<String, Object> updated = accounts.updateUser(user);
        System.out.println("updateUser: " + updated);
        accounts.deleteUser(updated);
        // The user was just deleted, so this read is expected to throw.
        try {
            accounts.getUser(MetaFields.id(updated), Verbose.NONE);
        } catch (ClientException e) {
            System.out.println("deleteUser: done, reading it now throws ClientException: " + e.getMessage());
        }

        // After logout the client's token is expected to be refused, which the next call shows.
        client.security().logout();
        try {
            accounts.getFirm(Verbose.NONE);
        } catch (ClientException e) {
            System.out.println("logout: done, a call now throws ClientException: " + e.getMessage());
        }
    }
}
