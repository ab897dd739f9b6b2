// Stand-in for uCrop (LuckSiege fork, io.github.lucksiege:ucrop) UCropImageEngine: not served.
package com.yalantis.ucrop;

/**
 * Empty, unlike the fork's interface, which declares image-loading methods.
 */
public interface UCropImageEngine {
}
