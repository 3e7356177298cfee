// Stand-in for Matisse's GlideEngine: the Glide image loader choice (the platform picker draws its own thumbnails).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
