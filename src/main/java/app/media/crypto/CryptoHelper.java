/*
 * Groups static helpers that share no state. They cover two 32-bit mixing steps, and helpers that
 * register names or OIDs on a Spongy Castle ConfigurableProvider or put DefaultXMSSMTOid objects
 * into a map. There is also a close routine for a MediaMetadataRetriever and a FeatureManager
 * callback that passes its result to InstrumentManager. Each helper works only on its arguments,
 * so calls can come in any order.
 */
package app.media.crypto;

import android.media.MediaMetadataRetriever;

import com.facebook.internal.FeatureManager;
import com.facebook.internal.instrument.InstrumentManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.crypto.digests.RIPEMD320Digest;
import org.spongycastle.jcajce.provider.config.ConfigurableProvider;
import org.spongycastle.pqc.crypto.xmss.DefaultXMSSMTOid;

public final class CryptoHelper implements FeatureManager.Callback{
    public static int mixRound(int l, int r, int k, int round) {
        // Adds round to what RL returns for l + r and k; the int addition wraps on overflow.
        return round + RIPEMD320Digest.RL(l + r, k);
    }

    public static int rotateAddRound(int a, int b, int c, int round, int k) {
        int x = a + b + c;
        // Rotates the wrapped sum left by round bits, then adds k. For example, a=1, b=0, c=0,
        // round=4, k=2 gives x=1, rotated 16, result 18. Java masks shift counts to five bits, so
        // round 0 or 32 leaves x unchanged.
        return k + ((x << round) | (x >>> (32 - round)));
    }

    public static String registerAlgorithm(String name, String shortName, ConfigurableProvider provider, String conversionName, String oidName) {
        // Only conversionName is registered, mapped to name+shortName; the returned name+oidName
        // is not added to the provider.
        provider.addAlgorithm(conversionName, name.concat(shortName));
        return name.concat(oidName);
    }

    public static String appendSequenceSize(ASN1Sequence sequence, StringBuilder builder) {
        // Returns the builder's whole content, including any text it held before the size was
        // appended.
        builder.append(sequence.size());
        return builder.toString();
    }

    public static void closeQuietly(MediaMetadataRetriever obj) throws Exception {
        if (obj instanceof AutoCloseable) {
            ((AutoCloseable) obj).close();
            return;
        }
        if (obj instanceof ExecutorService) {
            ExecutorService pool = (ExecutorService) obj;
            // The common pool is never shut down here.
            if (pool == ForkJoinPool.commonPool()) {
                return;
            }
            boolean terminated = pool.isTerminated();
            if (terminated) {
                return;
            }
            pool.shutdown();
            boolean interrupted = false;
            // Waits in one-day slices until termination. The first interrupt escalates to
            // shutdownNow, later ones are absorbed, and the thread's interrupt flag is restored
            // afterwards.
            while (!terminated) {
                try {
                    terminated = pool.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        pool.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        obj.release();
    }

    public static void putOid(String name, String shortName, HashMap oids) {
        DefaultXMSSMTOid xmssMtParams = new DefaultXMSSMTOid(name);
        // Any earlier entry under shortName is replaced.
        oids.put(shortName, xmssMtParams);
    }

    public static void addOidAlgorithm(StringBuilder prefix, ASN1ObjectIdentifier oid, ConfigurableProvider provider, String algorithm) {
        // The caller's builder is changed in place, so reusing it across calls chains OIDs onto
        // the previous text.
        prefix.append(oid);
        provider.addAlgorithm(prefix.toString(), algorithm);
    }

    public static void addNames(ASN1ObjectIdentifier oid, String name, String alias1, String alias2, String alias3) {
        oid.branch(name);
        oid.branch(alias1);
        oid.branch(alias2);
        oid.branch(alias3);
    }

    @Override
    public void onCompleted(boolean success) {
        // Passes the callback's success flag unchanged to InstrumentManager.c.
        InstrumentManager.c(success);
    }
}
