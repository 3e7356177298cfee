// Stand-in for Matisse's ImageEngine: the image loader a selection is configured with.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
