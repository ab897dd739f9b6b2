// Stand-in for uCrop (LuckSiege fork, io.github.lucksiege:ucrop) UCropDevelopConfig: not served.
package com.yalantis.ucrop;

public final class UCropDevelopConfig {
    public static UCropImageEngine imageEngine;
}
