/*
 * Wires a BiometricApi to two named message channels: each authenticate message is unpacked into
 * the call, and its answer, a thrown error included, is sent as the reply either at once or later
 * through a continuation. Cancel messages reply with the api's boolean.
 */
package biometric;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.List;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/** Registers a BiometricApi on the messenger's two channels. */
public final class BiometricApiRegistrar {
    private BiometricApiRegistrar() {
    }

    /** A null api removes both handlers. */
    public static void setUp(BiometricApi.Companion companion, BinaryMessenger messenger, BiometricApi api) {
        if (api == null) {
            messenger.setMessageHandler("biometric.BiometricApi.authenticate", null);
            messenger.setMessageHandler("biometric.BiometricApi.cancelAuthentication", null);
            return;
        }
        // The message is [PromptInfo, CryptoInfo]; the reply is the AuthResult, sent at once when
        // authenticate returns it and else when the continuation is resumed.
        messenger.setMessageHandler("biometric.BiometricApi.authenticate", (message, reply) -> {
            List<?> arguments = (List<?>) message;
            // Each message gets its own continuation, so a suspended call replies to the very
            // message that started it.
            AuthContinuation continuation = new AuthContinuation() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(Object result) {
                    reply.reply(result);
                }
            };
            Object outcome;
            try {
                outcome = api.authenticate((PromptInfo) arguments.get(0), (CryptoInfo) arguments.get(1), continuation);
            } catch (Throwable error) {
                outcome = error;
            }
            // A suspended call replies only through the continuation; replying here as well would
            // send the marker and answer twice.
            if (outcome != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                reply.reply(outcome);
            }
        });
        messenger.setMessageHandler("biometric.BiometricApi.cancelAuthentication",
                (message, reply) -> reply.reply(api.cancelAuthentication()));
    }
}
