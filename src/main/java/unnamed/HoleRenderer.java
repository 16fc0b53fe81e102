/*
 * Loads a golf hole from a packed binary file in stages, turns it into two scene graphs (inner
 * ground shapes and outer fringe shapes), works out flat face normals and per-vertex brightness,
 * and places tree, golfer, hole and flag sprites. advanceState has to be called again and again
 * until it returns 100. Only then do drawScene, the projection methods, checkSegmentHit and
 * setPendingScreen have their scene, camera and hole face. prepareHoleView renders a top-down view
 * of the hole once, crops it into a static image, and drawBackgroundImage draws that image. The
 * scratch vectors are shared by several methods, so only one call should use them at a time.
 */
package unnamed;

import FendaRio.EASports.Mobile;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HoleRenderer implements SoundPaths {

    /**
     * Pool of distinct face normals, filled in place by buildNormalPalette. Each call starts again
     * from entry 0. Once 350 distinct normals are stored, later new normals are not added, and
     * their face's index entry is left as it was.
     */
    private final Vec3[] normalPalette = new Vec3[350];
    /**
     * Scratch entity. Its transform is set to an x/z point and passed to findFaceAt to find the
     * face under that point. After a hit the transform is read back, so any change the lookup made
     * is kept.
     */
    private final Entity probe = new Entity();

    /**
     * Edge limit used by buildNormalPalette: triangle edges longer than this in x or z are pulled
     * in before the normal is taken.
     */
    private static final int type10 = FixedMath.toFixed4(38);
    /**
     * One sky fill colour for each courseType value 0 to 8, matching the nine name prefixes
     * checked in loadBackground.
     */
    private static final int[] skyColors = { 8887986, 8496842, 8496842, 10006214, 2449070, 8496842, 4421302, 12835041, 4484533 };

    /**
     * Static and written only by loadBackground. Unknown prefixes leave it at 0, so skyColors is
     * always indexed inside its range.
     */
    private static byte courseType = 0;

    /**
     * The hole position raised by 16 in y, set in loader stage 40. checkSegmentHit measures
     * distances against this point.
     */
    private Vector3 pickedPoint = new Vector3();
    public final TriangleRasterizer renderer;

    /**
     * Holds the ground SceneGraph. drawScene and the hole lookups read it, and reset drops it.
     */
    public StateHolder sceneRoot;
    /**
     * Holds the fringe SceneGraph (terrain codes 14 to 26). It is drawn before the ground each
     * frame.
     */
    private StateHolder roughScene;
    public final Camera2 camera = new Camera2();
    /**
     * Top-down camera set up by prepareHoleView. pickWorldToScreen projects through it into the
     * overview viewport.
     */
    private WobbleProjection pickCamera = new WobbleProjection();
    /**
     * Overview viewport rectangle in renderer pixels, worked out in prepareHoleView from the
     * renderer bounds.
     */
    public int viewportX ;
    public int viewportY ;
    public int viewportWidth ;
    public int viewportHeight ;
    /**
     * Both offsets start at 0 and are added to every projected screen point.
     */
    private int offsetX;
    public final int offsetY;

    /**
     * Fixed 180x320 size. It sizes the rasterizer and is the row width used to index the pixel
     * buffer in prepareHoleView.
     */
    private int screenWidth ;
    private int screenHeight ;

    public CourseRenderer lighting;
    /**
     * groundMesh and fringeLevel are only needed during loading. Stage 80 clears them, and stage
     * 10 tests groundMesh to decide whether parsing worked.
     */
    private SceneGraph groundMesh;
    private SceneGraph fringeLevel;
    /**
     * bgImage is decoded and then dropped at once. mapPixels keeps its ARGB pixels, mapWidth by
     * mapHeight, and drawScene tiles them across the screen. reset does not clear mapPixels.
     */
    private Image bgImage;
    private int mapWidth;
    private int mapHeight;
    private int[] mapPixels;

    /**
     * Scratch state shared by worldToScreen, pickWorldToScreen, checkSegmentHit,
     * buildNormalPalette and placeScenery. Each call overwrites what the last one left.
     */
    private Vector3 scratchA = new Vector3();
    private Vector3 scratchB = new Vector3();
    private Vector3 scratchC = new Vector3();
    private Vector3 centroid = new Vector3();
    private Point segmentParams = new Point();

    /**
     * Face stack under the hole. placeScenery pushes the golfer, hole and flag sprites onto it in
     * that order, and setPendingScreen relies on that order.
     */
    private ComponentStack pickedObject;
    /**
     * The last shape parsed with terrain 9 or 8. It is added to the ground graph a second time and
     * passed to every ground renderScene call.
     */
    private ComponentStack obstacleObject;
    private Display2 flagSprite;
    private Display2 holeSprite;
    /**
     * Configured at the hole position in placeScenery but not pushed onto any stack here.
     */
    public final Display2 holeMarker;

    private Display2[] treeSprites;
    private Point[] treePositions;
    private Display2 golferSprite;

    private final Binding noLightMaterial = new Binding();
    /**
     * Starts at 100, so the first advanceState call resets the loader and goes on from stage 5.
     */
    public int state = 100;

    /**
     * x and z come from the hole file. Stage 40 then replaces the whole vector with the probe
     * transform when a face is found under it.
     */
    public final Vector3 teePosition = new Vector3(); 

    public final Vector3 holePosition = new Vector3();

    /**
     * Loads every bitmap the renderer needs up front and builds the flag, hole and hole-marker
     * sprites. The scene itself is built later by advanceState.
     */
    public HoleRenderer(int mainCanvasWidth,int mainCanvasHeight,int boatImgWidth,int boatImgHeight){
    	
        offsetX = 0;
        offsetY = 0;

        screenWidth = 180;
        screenHeight = 320;
        // Rasterizer covering the whole 180x320 screen, with palette "default.pal".
        renderer = new TriangleRasterizer("default.pal", 0, 0, screenWidth, screenHeight, 178, (byte) 26);
    	
        // Fills the normal pool with objects once, so buildNormalPalette can copy into them
        // without allocating.
        for (int i = 0; i < this.normalPalette.length; i++){
            normalPalette[i] = new Vec3();
        }
        // Terrain and scenery bitmaps are loaded here. Stage 10 and placeScenery load them again
        // by the same names when building materials and trees.
        renderer.loadObject("tree0.raw");
        renderer.loadObject("cliff.raw");
        renderer.loadObject("fairway_a.raw");
        renderer.loadObject("rough.raw");
        renderer.loadObject("sandtrap.raw");
        renderer.loadObject("sandtrap_outer.raw");
        renderer.loadObject("tee.raw");
        renderer.loadObject("trees.raw");
        renderer.loadObject("water.raw");
        renderer.loadObject("path.raw");

        final Bitmap bitmap = renderer.loadObject("nolight.raw");
        final Bitmap bitmap2 = renderer.loadObject("flag3d.raw");
        
        final Bitmap holeSprite1 = renderer.loadObject("holebg.raw");
        final Bitmap holeSprite2 = renderer.loadObject("hole2d.raw");
         
        this.flagSprite = new Display2(bitmap2);
        this.holeSprite = new Display2(holeSprite1);
        this.holeMarker = new Display2(holeSprite2);
        this.noLightMaterial.setListener(bitmap);
    }
    
    /**
     * The loader is a state machine that does one stage per call and returns the new state, so
     * callers can spread the load over frames. The stages run 0/5 to 10, 20, 30, 40, 50, 60, 80
     * and 100. At 100 the next call resets the loader and restarts it at 5. Any failure returns -1
     * and leaves the loader reset to 0.
     */
    public final int advanceState(final String path1, final String path2, final int eWater) {
        // The loader asks for a collection around each stage because the hole data, index arrays
        // and pixel buffers are large.
        System.gc();

        switch (this.state) {
            case 0:
            case 5: {
                // Fails only when neither the course image nor the fallback image can be read.
                this.state = (this.loadBackground(path1, path2) ? 10 : -1);
                System.gc();
                break;
            }
            // Parses the hole file in a fixed order with no section lengths: vertices, materials,
            // shapes with faces, a 24-byte tee/hole block, then trees. Every read must advance
            // offset exactly. An exception thrown here leaves the loader at stage 10.
            case 10: {
        		short[] vertex = { 0, 0, 0 };

        		System.gc();
        		int offset = 0;

        		// Picks one of three tee/hole pairs. Values above 2 use pair 2.
        		int eWater2 = eWater;
        		if (eWater2 > 2) {
        			eWater2 = 2;
        		}

        		this.sceneRoot = new StateHolder();
        		this.roughScene = new StateHolder();

        		String prefix = "";
        		// Builds "path1/path2" when path1 is non-empty, otherwise just path2.
        		if (path1 != null && path1.length() != 0) {
        			prefix = String.valueOf(String.valueOf(new StringBuffer().append(path1).append("/")));
        		}

        		final byte[] data;
        		// hole data starts with the "HGO" signature; a missing file reads as no signature
        		if ((data = ResourceStore.loadPackageEntry(String.valueOf(String.valueOf(new StringBuffer().append(prefix).append(path2))))) != null && data[0] == 72 && data[1] == 71 && data[2] == 79) {
        			// Skips the three signature bytes.
        			offset = 3;
        			// Unsigned little-endian 16-bit count. For example, bytes 0x2C 0x01 give 300.
        			final int vertexCount = (data[offset++] & 255) << 0 | (data[offset++] & 255) << 8;
        			// The grid is sized before the count is checked. Fewer than three vertices
        			// throws out of advanceState.
        			final CellGrid level = new CellGrid(vertexCount);
        			if (vertexCount < 3) {
        				throw new RuntimeException("Vertex list has less than 3 vertices");
        			}

        			for (int i = 0; i < vertexCount; ++i) {
        				// Signed little-endian 16-bit value: the low byte goes to bits 16-23 and
        				// the high byte to bits 24-31, and the arithmetic shift right by 16
        				// sign-extends it. For example, bytes 0xFE 0xFF give -2.
        				vertex[0] = (short) (((data[offset++] & 255) << 16 | (data[offset++] & 255) << 24) >> 16);
        				vertex[1] = (short) (((data[offset++] & 255) << 16 | (data[offset++] & 255) << 24) >> 16);
        				vertex[2] = (short) (((data[offset++] & 255) << 16 | (data[offset++] & 255) << 24) >> 16);
        				level.setCell(i, vertex[0], vertex[1], vertex[2]);
        			}

        			// Material table: a 16-bit count, then for each material a length byte and
        			// that many name bytes.
        			final int materialCount = (data[offset++] & 255) << 0 | (data[offset++] & 255) << 8;
        			final Bitmap[] bitmaps = new Bitmap[materialCount];
        			final String[] materialNames = new String[materialCount];

        			for (int j = 0; j < materialCount; ++j) {
        				final byte nameLength = data[offset++];
        				materialNames[j] = new String(data, offset, nameLength);
        				offset += nameLength;
        				String freshBitmap;
        				// Maps names to bitmaps. "green" and "fakegreen" use tee.raw, "desert"
        				// uses sandtrap.raw, and any other name gets ".raw" added. Then an "out_"
        				// prefix is stripped, so "out_water" loads water.raw and "out_green" loads
        				// green.raw.
        				if (!materialNames[j].equals("green") && !materialNames[j].equals("fakegreen")) {
        					if (materialNames[j].equals("desert")) {
        						freshBitmap = "sandtrap.raw";
        					} else {
        						freshBitmap = String.valueOf(String.valueOf(new StringBuffer().append(materialNames[j]).append(".raw")));
        					}
        				} else {
        					freshBitmap = "tee.raw";
        				}

        				if (freshBitmap.startsWith("out_")) {
        					freshBitmap = freshBitmap.substring(4, freshBitmap.length());
        				}

        				bitmaps[j] = this.renderer.loadObject(freshBitmap);
        			}

        			// Shape records: a material index byte, a 16-bit face count, then the faces'
        			// vertex indices.
        			final int shapeCount = (data[offset++] & 255) << 0 | (data[offset++] & 255) << 8;
        			int groundCount = 0;
        			int fringeCount = 0;
        			final Vector shapes = new Vector(shapeCount);

        			for (int k = 0; k < shapeCount; ++k) {
        				Binding appearance = null;
        				ShortArray shortArray = null;
        				final byte materialIndex = data[offset++];
        				final String s;
        				final int terrain;
        				// Inner material names give terrain codes 1 to 13, and their "out_" forms
        				// give 14 to 26. Any other name throws.
        				if ((terrain = ((s = materialNames[materialIndex]).equals("fairway_a") ? 2 : (s.equals("water") ? 8 : (s.equals("trees") ? 7 : (s.equals("green") ? 3 : (s.equals("sandtrap") ? 5 : (s.equals("sandtrap_outer") ? 6 : (s.equals("rough") ? 4 : (s.equals("tee") ? 1 : (s.equals("cliff") ? 9 : (s.equals("desert") ? 10 : (s.equals("fakegreen") ? 11 : (s.equals("path") ? 12 : (s.equals("grasspath") ? 13 : (s.equals("out_fairway_a") ? 15 : (s.equals("out_water") ? 21 : (s.equals("out_trees") ? 20 : (s.equals("out_green") ? 16 : (s.equals("out_sandtrap") ? 18 : (s.equals("out_sandtrap_outer") ? 19 : (s.equals("out_rough") ? 17 : (s.equals("out_tee") ? 14 : (s.equals("out_cliff") ? 22 : (s.equals("out_desert") ? 23 : (s.equals("out_fakegreen") ? 24 : (s.equals("out_path") ? 25 : (s.equals("out_grasspath") ? 26 : 0))))))))))))))))))))))))))) == 0) {
        					throw new RuntimeException("Null terrain in 3d data");
        				}

        				// Only shapes with faces get an appearance (carrying the terrain code as
        				// its flags) and an index array, three entries per face.
        				final int faceCount = (data[offset++] & 255) << 0 | (data[offset++] & 255) << 8;
        				if (faceCount > 0) {
        					(appearance = new Binding()).setFlags((byte) terrain);
        					appearance.setListener(bitmaps[materialIndex]);
        					shortArray = new ShortArray(faceCount * 3);
        				}

        				for (int l = 0; l < faceCount; ++l) {
        					short index0;
        					short index1;
        					short index2;
        					// wider vertex indices keep their high bits in a fourth byte
        					if (vertexCount <= 256) {
        						// Up to 256 vertices: one byte per index, three bytes per face.
        						index0 = (short) (data[offset++] & 255);
        						index1 = (short) (data[offset++] & 255);
        						index2 = (short) (data[offset++] & 255);
        					} else if (vertexCount <= 512) {
        						// 257 to 512 vertices: four bytes per face, and bits 0, 1 and 2 of
        						// the fourth byte become bit 8 of each index. For example, 0x10
        						// 0x20 0x30 0x05 gives 272, 32 and 304.
        						index0 = (short) ((data[offset] & 255) | ((data[offset + 3] & 1) << 8));
        						index1 = (short) ((data[offset + 1] & 255) | ((data[offset + 3] & 2) << 7));
        						index2 = (short) ((data[offset + 2] & 255) | ((data[offset + 3] & 4) << 6));
        						offset += 4;
        					} else {
        						if (vertexCount > 1024) {
        							throw new RuntimeException("Out of range vertex count!");
        						}

        						// 513 to 1024 vertices: two high bits per index, taken from bits
        						// 0-1, 2-3 and 4-5 of the fourth byte. For example, a fourth byte
        						// of 0x39 adds 256, 512 and 768 to the three low bytes.
        						index0 = (short) ((data[offset] & 255) | ((data[offset + 3] & 3) << 8));
        						index1 = (short) ((data[offset + 1] & 255) | ((data[offset + 3] & 12) << 6));
        						index2 = (short) ((data[offset + 2] & 255) | ((data[offset + 3] & 48) << 4));
        						offset += 4;
        					}

        					shortArray.put(l * 3, index0);
        					shortArray.put(l * 3 + 1, index1);
        					shortArray.put(l * 3 + 2, index2);
        				}

        				final ComponentStack shape = new ComponentStack(level, shortArray, appearance);
        				// Cliff (9) or water (8). A later such shape replaces an earlier one.
        				if (terrain == 9 || terrain == 8) {
        					this.obstacleObject = shape;
        				}

        				shapes.addElement(shape);
        				// Codes 1 to 13 count as ground and all others as fringe. The counts size
        				// the two graphs built next.
        				if (terrain == 1 || terrain == 2 || terrain == 3 || terrain == 4 || terrain == 5 || terrain == 6 || terrain == 7 || terrain == 8 || terrain == 9 || terrain == 10 || terrain == 11 || terrain == 12 || terrain == 13) {
        					++groundCount;
        				} else {
        					++fringeCount;
        				}
        			}

        			final SceneGraph ground = new SceneGraph(level, groundCount);
        			final SceneGraph fringe = new SceneGraph(level, fringeCount);

        			for (int n12 = 0; n12 < shapes.size(); ++n12) {
        				final ComponentStack shape = (ComponentStack) shapes.elementAt(n12);
        				final byte flags = shape.getListener().getFlags();
        				// Same split as the count above, read back from each shape's appearance
        				// flags.
        				if (flags != 1 && flags != 2 && flags != 3 && flags != 4 && flags != 5 && flags != 6 && flags != 7 && flags != 8 && flags != 9 && flags != 10
        						&& flags != 11
        						&& flags != 12
        						&& flags != 13) {
        					fringe.addSlot(shape);
        				} else {
        					ground.addSlot(shape);
        				}
        			}

        			System.gc();

        			// The obstacle shape goes into the ground graph once more, as its last slot,
        			// after the split.
        			if (null != this.obstacleObject) {
        				ground.addSlot(this.obstacleObject);
        			}

        			// Called only after every slot is in the ground graph.
        			ground.rebuild();
        			this.groundMesh = ground;
        			this.fringeLevel = fringe;
        			this.sceneRoot.setState(ground);
        			this.roughScene.setState(fringe);
        			// The 24-byte block holds six x/z pairs of signed 16-bit values: tee pairs 0
        			// to 2, then hole pairs 3 to 5. For example, eWater2 = 1 reads the tee from
        			// offset+4 and the hole from offset+16.
        			this.teePosition.x = ((data[offset + (eWater2 << 2)] & 255) << 16 | (data[offset + (eWater2 << 2) + 1] & 255) << 24) >> 16;
        			this.teePosition.z = ((data[offset + (eWater2 << 2) + 2] & 255) << 16 | (data[offset + (eWater2 << 2) + 3] & 255) << 24) >> 16;
        			this.holePosition.x = ((data[offset + (eWater2 + 3 << 2)] & 255) << 16 | (data[offset + (eWater2 + 3 << 2) + 1] & 255) << 24) >> 16;
        			this.holePosition.z = ((data[offset + (eWater2 + 3 << 2) + 2] & 255) << 16 | (data[offset + (eWater2 + 3 << 2) + 3] & 255) << 24) >> 16;
        			offset+=24;

        			int treeCount;
        			// Tree count byte, capped at 128. Each tree is a signed 16-bit x and z, with z
        			// stored in Point.y.
        			if ((treeCount = data[offset++] & 255) > 0) {
        				if (treeCount > 128) {
        					treeCount = 128;
        				}

        				this.treeSprites = new Display2[treeCount];
        				this.treePositions = new Point[treeCount];

        				for (int n13 = 0; n13 < treeCount; ++n13) {
        					this.treePositions[n13] = new Point();
        					this.treePositions[n13].x = ((data[offset++] & 255) << 16 | (data[offset++] & 255) << 24) >> 16;
        					this.treePositions[n13].y = ((data[offset++] & 255) << 16 | (data[offset++] & 255) << 24) >> 16;
        				}
        			}
        	        
        			System.gc();
        		}
        		// A missing file or bad signature leaves groundMesh null, because stage 80 of the
        		// previous run cleared it, so the loader fails.
        		this.state = this.groundMesh != null ? 20 : -1;
        		System.gc();
        		
        		break;
            }
            case 20: {
                // Normals come first, because computeVertexShading reads each slot's normal
                // indices and the graph's normal array.
                this.buildNormalPalette(this.groundMesh);
                this.buildNormalPalette(this.fringeLevel);
                System.gc();
                this.state = 30;
                break;
            }
            case 30: {
        	       computeVertexShading(this.groundMesh);
                   computeVertexShading(this.fringeLevel);
                   System.gc();
                   this.state = 40;
                break;
            }

            case 40: {
                // Sets the hole and tee onto the surface. The face under the hole gets room for
                // three stacked sprites, and if no face is found, pickedObject stays null and
                // stage 50 fails.
                this.probe.transform.set(this.holePosition);
                if ((this.pickedObject = TriangleRasterizer.findFaceAt(this.sceneRoot, this.probe)) != null) {
                    this.holePosition.set(this.probe.transform);
                    this.pickedObject.allocate(3, false);
                }
                this.probe.transform.set(this.teePosition);
                if (TriangleRasterizer.findFaceAt(this.sceneRoot, this.probe) != null) {
                    this.teePosition.set(this.probe.transform);
                }
                // Target point 16 above the hole, used by checkSegmentHit.
                this.pickedPoint.set(this.holePosition);
                this.pickedPoint.y += 16;

                this.sceneRoot.setMode(this.camera);
                this.roughScene.setMode(this.camera);
                this.camera.setTarget(this.renderer.getClip(), this.renderer.getClip().height * 3 / 2,
                        this.renderer.getClip().height);
                // Puts the play camera at the tee, turned by atan2Angle of the tee-to-hole x and z
                // differences, with a second angle of 0.
                this.camera.setPosition(FixedMath.scaleUp4(this.teePosition.x),
			FixedMath.scaleUp4(this.teePosition.y), FixedMath.scaleUp4(this.teePosition.z));
                this.camera.setNearClip(FixedMath.toFixed4(1));
                this.camera.setFarClip(FixedMath.toFixed4(1));
                this.camera.setAngle(
                        FixedMath.atan2Angle(this.holePosition.x - this.teePosition.x,
                                this.holePosition.z - this.teePosition.z), 0);
                                                                   
                System.gc();
                this.state = 50;
                
                break;
            }
            case 50: {
                // Needs sceneRoot and the hole face from stage 40.
                this.state = (this.placeScenery() ? 60 : -1);
                System.gc();
                break;
            }
            case 60: {
                this.prepareHoleView();
                this.state = 80;
                break;
            }
            case 80: {
                // Only the load-time references go. The graphs stay reachable through sceneRoot
                // and roughScene.
                this.groundMesh = (this.fringeLevel = null);
                System.gc();
                this.state = 100;
                break;
            }
            case 100: {
                this.reset();
                this.state = 5;
                break;
            }
        }
        // Any stage that set -1 clears the loader back to 0 before returning.
        if (-1 == this.state) {
            this.reset();
            return -1;
        }
        System.gc();
        return this.state;
    }
    
  
    /**
     * Projects with camera.projectPoint into scratchA, then maps to screen coordinates. The result
     * is true only when toScreen accepts the point, and only then are the offsets added.
     */
    public final boolean worldToScreen(final Vector3 ptr, final Point outPoint) {
        camera.projectPoint(ptr, scratchA);
        if (camera.toScreen(scratchA, outPoint)) {
            outPoint.x += offsetX;
            outPoint.y += offsetY;
            return true;
        }
        return false;
    }

    /**
     * Same as worldToScreen but projects with camera.projectWorld.
     */
    public final boolean worldToScreenAlt(final Vector3 inVec,
            final Point outPlayPt) {
        camera.projectWorld(inVec, scratchA);
        if (camera.toScreen(scratchA, outPlayPt)) {
             outPlayPt.x += offsetX;
             outPlayPt.y += offsetY;
            return true;
        }
        return false;
    }

    /**
     * Projects through the overview camera with the renderer clip narrowed to the overview
     * viewport, and restores the full clip on both return paths.
     */
    public final boolean pickWorldToScreen(final Vector3 inVec,
            final Point outPlayPt) {
        renderer.setClipIfInside(viewportX , viewportY, viewportWidth, viewportHeight);
        pickCamera.toScreenPoint(inVec, scratchA);
        if (pickCamera.toScreen(scratchA, outPlayPt)) {
            renderer.resetClip();
             outPlayPt.x += offsetX;
             outPlayPt.y += offsetY;
            return true;
        }
        renderer.resetClip();
        return false;
    }

    /**
     * Draw order per frame: sky fill, then backdrop strip, then fringe, then ground, so the ground
     * covers the fringe. The sceneRoot and roughScene set by the loader must still be present.
     */
    public final void drawScene(final ComponentStack ballFace) {
        this.sceneRoot.setMode(this.camera);
        this.roughScene.setMode(this.camera);
        final Point viewOffset = this.camera.getViewport();
        // the backdrop scrolls with the camera and sits on the horizon
        final int skyBottom = -(viewOffset.y - 50) - 50 + (20 - viewOffset.y) / 15 + (this.camera.getPosition().y >> 8);
        this.renderer.fillRect(skyColors[courseType], 0, 0, 180, skyBottom);
        int x;
        // Java's remainder keeps the sign, so a positive start is moved one tile left. For
        // example, mapWidth 100 and viewOffset.x -30 give tiles at -70, 30 and 130. mapWidth is at
        // least 1 because a failed decode yields a 1x1 image.
        if ((x = -viewOffset.x % this.mapWidth) > 0) {
            x -= this.mapWidth;
        }
        for (; x < 180; x += this.mapWidth) {
            this.renderer.drawPixels(this.mapPixels, x, skyBottom, this.mapWidth, this.mapHeight);
        }
        // Four tally values select two passes per graph (fringe 4 and 16, ground 5 and 17). The
        // rest use one pass (0 and 1). In each case the ground flag differs from the fringe flag
        // only by bit 0.
        switch (Mobile.getInstance().settings.getTally()) {
            case 3:
            case 6:
            case 12:
            case 35:
                this.renderer.renderScene(this.roughScene, null, null, 4);
                this.renderer.renderScene(this.roughScene, null, null, 16);
                this.renderer.renderScene(this.sceneRoot, ballFace, this.obstacleObject, 5);
                this.renderer.renderScene(this.sceneRoot, ballFace, this.obstacleObject, 17);
                break;
            default:
                this.renderer.renderScene(this.roughScene, null, null, 0);
                this.renderer.renderScene(this.sceneRoot, ballFace, this.obstacleObject, 1);
                break;
        }
        // Loads the golfer sprite here when it was not loaded during placeScenery and is not
        // disabled.
        if (!GameSettings.golferSpriteDisabled && this.golferSprite == null) {
            this.loadGolferSprite();
        }
    }

    /**
     * Bit 0 of n shows or hides the flag. A stack of golfer and hole gets the flag pushed, and a
     * stack of three loses its top sprite, so repeated calls with the same bit change nothing. The
     * loader must have found the hole face first.
     */
    public final void setPendingScreen(final byte n) {
        if ((n & 0x1) != 0x0) {
            if (this.pickedObject.size() == 2) {
                this.pickedObject.push(this.flagSprite);
            }
        } else if (this.pickedObject.size() == 3) {
            this.pickedObject.pop();
        }
    }

    /**
     * Projects the hole onto segment point1-point2 as t = dot / squared length, and rejects a
     * zero-length segment, t < 0 and t > 1. For example, point1 (0,0,0), point2 (10,0,0) and hole
     * (4,-16,3) give dot 40, length 100 and closest point (4,0,0), which is 3 units from the
     * raised point (4,0,3).
     */
    public final boolean checkSegmentHit(final Vector3 point1, final Vector3 point2, final Vector3 outVec) {
        scratchA.x = point2.x - point1.x;
        scratchA.y = point2.y - point1.y;
        scratchA.z = point2.z - point1.z;
        segmentParams.x = (holePosition.x - point1.x) * scratchA.x
                + (holePosition.y - point1.y) * scratchA.y
                + (holePosition.z - point1.z) * scratchA.z;
        segmentParams.y = scratchA.x * scratchA.x + scratchA.y * scratchA.y
                + scratchA.z * scratchA.z;
        if (segmentParams.y == 0)
            return false;
        if (segmentParams.x < 0 && segmentParams.y > 0)
            return false;
        if (segmentParams.x > 0 && segmentParams.y < 0)
            return false;
        if (segmentParams.y < segmentParams.x)
            return false;
        // closest point of the segment to the hole
        scratchB.x = point1.x + scratchA.x * segmentParams.x / segmentParams.y;
        scratchB.y = point1.y + scratchA.y * segmentParams.x / segmentParams.y;
        scratchB.z = point1.z + scratchA.z * segmentParams.x / segmentParams.y;
        final Vector3 pickedPoint = this.pickedPoint;
        final Vector3 tmpVec = this.scratchB;
        final int x = tmpVec.x - pickedPoint.x;
        final int y = tmpVec.y - pickedPoint.y;
        final int z = tmpVec.z - pickedPoint.z;
        // First a full 3D check, squared distance below 256, then a horizontal check on the x/z
        // differences after shiftUp4. The closest point is written out only when both pass.
        if (x * x + y * y + z * z < 256) {
            final Vector3 pickedPoint2 = this.pickedPoint;
            final Vector3 tmpVec2 = this.scratchB;
            final int x2 = FixedMath.shiftUp4(tmpVec2.x - pickedPoint2.x);
            final int z2 = FixedMath.shiftUp4(tmpVec2.z - pickedPoint2.z);
            if (x2 * x2 + z2 * z2 <= 277) {
                outVec.set(this.scratchB);
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the ground face under the entity's transform.
     */
    public final ComponentStack findObjectAt(final Entity entity) {
        return TriangleRasterizer.findFaceAt(this.sceneRoot, entity);
    }

    /**
     * Sets the loader back to 0 and drops the scene, tree and hole-face references. mapPixels, the
     * cameras and the static overview image are kept.
     */
    final void reset() {
        this.state = 0;
        this.treePositions = null;
        this.treeSprites = null;
        this.pickedObject = null;
        this.obstacleObject = null;
        this.sceneRoot = null;
        this.roughScene = null;
        this.bgImage = null;
        System.gc();
    }
    
    /**
     * For each face, takes the three vertices from the grid, shortens long edges, and computes the
     * cross product (C-B)x(A-B) shifted right by 3. It scales that to a normal with 13 fractional
     * bits, reuses a matching pool entry or adds a new one, and records one pool index per face.
     * The pool is then copied into a new CellArray on the graph, because the next call overwrites
     * the pool.
     */
    private final void buildNormalPalette(final SceneGraph sceneGraph) {
        System.gc();
        final Vector3 vector3_1 = new Vector3();
        final Vec3 vec3_1 = new Vec3();
        final Vector3 vec1 = new Vector3();
        final Vector3 vec2 = new Vector3();
        int n = 0;
        final CellGrid level = sceneGraph.getLevel();
        
        for (int i = 0; i < sceneGraph.getSlotCount(); ++i) {
            final ComponentStack polyFaceShortArray = sceneGraph.getSlot(i);
            final ShortArray st3 = polyFaceShortArray.getIds();
            final int n2 = st3.size() / 3;
            final ShortArray st4 = new ShortArray(n2);
            
            for (int j = 0; j < n2; ++j) {
                this.scratchA.set(level.getCell(st3.get(j * 3)));
                this.scratchB.set(level.getCell(st3.get(j * 3 + 1)));
                this.scratchC.set(level.getCell(st3.get(j * 3 + 2)));
                
                // pull long edges in so the normal follows the local slope
                while (Math.abs(this.scratchA.x - this.scratchB.x) > type10
                               || Math.abs(this.scratchA.z - this.scratchB.z) > type10) {
                    this.scratchA.x = this.scratchA.x + this.scratchB.x >> 1;
                    this.scratchA.y = this.scratchA.y + this.scratchB.y >> 1;
                    this.scratchA.z = this.scratchA.z + this.scratchB.z >> 1;
                }
                while (Math.abs(this.scratchB.x - this.scratchC.x) > type10
                               || Math.abs(this.scratchB.z - this.scratchC.z) > type10) {
                    this.scratchB.x = this.scratchB.x + this.scratchC.x >> 1;
                    this.scratchB.y = this.scratchB.y + this.scratchC.y >> 1;
                    this.scratchB.z = this.scratchB.z + this.scratchC.z >> 1;
                }
                while (Math.abs(this.scratchC.x - this.scratchA.x) > type10
                               || Math.abs(this.scratchC.z - this.scratchA.z) > type10) {
                    this.scratchC.x = this.scratchC.x + this.scratchA.x >> 1;
                    this.scratchC.y = this.scratchC.y + this.scratchA.y >> 1;
                    this.scratchC.z = this.scratchC.z + this.scratchA.z >> 1;
                }
                final Vector3 vector3_2 = vec1;
                vector3_2.set(this.scratchC);
                final Vector3 vector3_3 = vec2;
                vector3_3.set(this.scratchA);
                vector3_2.subtract(this.scratchB);
                vector3_3.subtract(this.scratchB);
                vector3_1.x = vector3_2.y * vector3_3.z - vector3_2.z
                        * vector3_3.y >> 3;
                vector3_1.y = vector3_2.z * vector3_3.x - vector3_2.x
                        * vector3_3.z >> 3;
                vector3_1.z = vector3_2.x * vector3_3.y - vector3_2.y
                        * vector3_3.x >> 3;
                int length;
                if ((length = FixedMath.sqrtFixed10(vector3_1.x * vector3_1.x
                        + vector3_1.y * vector3_1.y + vector3_1.z * vector3_1.z)) > 0) {
                    ++length;
                    vec3_1.x = (short) ((vector3_1.x << 13) / length);
                    vec3_1.y = (short) ((vector3_1.y << 13) / length);
                    vec3_1.z = (short) ((vector3_1.z << 13) / length);
                } else {
                    // A zero-length cross product (a degenerate face) gets the fixed normal (0,
                    // 255, 0).
                    vec3_1.x = 0;
                    vec3_1.y = 255;
                    vec3_1.z = 0;
                }
                int n4;
                // Linear search for an exact match. Matching faces share one pool index.
                for (n4 = 0; n4 < n; ++n4) {
                    if (this.normalPalette[n4].x == vec3_1.x && this.normalPalette[n4].y == vec3_1.y && this.normalPalette[n4].z == vec3_1.z) {
                        st4.put(j, (short) n4);
                        break;
                    }
                }
                // Stops here when the normal was found, or when the pool is full and the face's
                // index stays unset.
                if (n4 < n || n >= this.normalPalette.length) {
                    continue;
                }
                this.normalPalette[n].set(vec3_1);
                st4.put(j, (short) n++);
            }
            // Replaces the slot's per-face normal index array, one entry per face.
            polyFaceShortArray.setCurrent(st4);
        }
        final CellArray listener = new CellArray(n);
        for (int k = 0; k < listener.size(); ++k) {
            final Vec3 vec3_2 = this.normalPalette[k];
            listener.setCell(k, vec3_2.x, vec3_2.y, vec3_2.z);
        }
        sceneGraph.setListener(listener);
        System.gc();
    }

    /**
     * Gives each vertex a brightness from the z of the normals of every face that uses it: 100
     * minus three times their average, clamped to 8..248. For example, two faces with z 10 and 20
     * give 100 - 90/2 = 55. A vertex used by no face keeps 0 and is clamped to 8. Every slot is
     * scanned once per vertex.
     */
    private static void computeVertexShading(final SceneGraph sceneGraph) {
        System.gc();
        final int size = sceneGraph.getLevel().getSize();
        final Node node = new Node(size);

        final Vec2 vec2 = new Vec2();
        final CellArray listener = sceneGraph.getListener();

        for (int i = 0; i < size; ++i) {
            vec2.x = 0;
            int n = 0;
            int n2 = 0;
            ComponentStack st2 = null;

            for (int j = 0; j < sceneGraph.getSlotCount(); ++j) {
                final ShortArray st3 = (st2 = sceneGraph.getSlot(j)).getIds();
                final ShortArray st4 = st2.getCurrent();
                for (int k = 0; k < st3.size(); k += 3) {
                    if (st3.get(k) == i || st3.get(k + 1) == i || st3.get(k + 2) == i) {
                        n += listener.cellAt(st4.get(k / 3)).z;
                        ++n2;
                    }
                }
            }

            if (n2 > 0) {
                n = 100 - n * 3 / n2;
            }
            if (n < 8) {
                n = 8;
            }
            if (n > 248) {
                n = 248;
            }
            vec2.y = (short) n;
            node.setPair(i, vec2.x, vec2.y);
        }

        // Each slot's appearance gets the shared brightness table together with that slot's own
        // vertex indices.
        for (int l = 0; l < sceneGraph.getSlotCount(); ++l) {
            final ComponentStack slot = sceneGraph.getSlot(l);
            final ShortArray st5 = slot.getIds();
            slot.getListener().setPair(node, st5);
        }
        System.gc();
    }

    
    
    /**
     * Adds a tree sprite at the centroid of every face of each terrain-7 shape, then at each tree
     * position from the file. Last it stacks the golfer, hole and flag on the hole face. Returns
     * false without a scene or hole face, and when the tree bitmap fails to load for a terrain-7
     * face.
     */
    private final boolean placeScenery() {
        if (this.sceneRoot != null && this.pickedObject != null) {
            final SceneGraph sceneGraph = this.sceneRoot.getState();
            if (null == sceneGraph) {
                return false;
            }
            final Bitmap[] array = new Bitmap[1];
            final CellGrid level;
            final Point point = new Point();
            // The seed pair starts with y set to the vertex count. FixedMath.nextSeed is called
            // before each draw, and point.x is read as the value.
            point.y = (level = sceneGraph.getLevel()).getSize();
            for (int i = 0; i < sceneGraph.getSlotCount(); ++i) {
                final ComponentStack slot3d;
                if ((slot3d = sceneGraph.getSlot(i)).getListener().getFlags() == 7) {
                    final ShortArray ids = slot3d.getIds();
                    final int size = ids.size();
                    // Makes room for one sprite per face of the tree shape.
                    slot3d.allocate(size / 3, true);
                    for (int j = 0; j < size; j += 3) {
                        if (null == array[0]) {
                            array[0] = this.renderer.loadObject(String.valueOf(String.valueOf(new StringBuffer().append("tree").append(0).append(".raw"))));
                            if (null == array[0]) {
                                return false;
                            }
                        }
                        final Bitmap bitmap2 = array[0];
                        this.scratchA.set(level.getCell(ids.get(j)));
                        this.scratchB.set(level.getCell(ids.get(j + 1)));
                        this.scratchC.set(level.getCell(ids.get(j + 2)));
                        this.centroid.x = (this.scratchA.x + this.scratchB.x + this.scratchC.x) / 3;
                        this.centroid.y = (this.scratchA.y + this.scratchB.y + this.scratchC.y) / 3;
                        this.centroid.z = (this.scratchA.z + this.scratchB.z + this.scratchC.z) / 3;
                        FixedMath.nextSeed(point);
                        // Java's remainder takes the sign of point.x, so the part added to
                        // toFixed4(10) lies strictly between minus and plus toFixed4(4). The next
                        // value likewise varies toFixed4(7) by less than toFixed4(1).
                        final int n2 = FixedMath.toFixed4(10) + point.x % FixedMath.toFixed4(4);
                        FixedMath.nextSeed(point);
                        final int n3 = FixedMath.toFixed4(7) + point.x % FixedMath.toFixed4(1);
                        final Display2 display = new Display2(bitmap2);
                        display.configure(this.centroid, (short) 50, (short) 100, n3, n2, true);
                        display.addFlags(2, true);
                        display.setMode(-11772592);
                        slot3d.push(display);
                    }
                }
            }
            // File tree positions are placed at their x and z (z held in Point.y). A face with no
            // stack yet gets room for two sprites. A position with no face under it leaves its
            // sprite slot null.
            if (null != this.treePositions) {
                for (short n4 = 0; n4 < this.treePositions.length; ++n4) {
                    this.probe.transform.x = this.treePositions[n4].x;
                    this.probe.transform.z = this.treePositions[n4].y;
                    final ComponentStack findFaceAt;
                    if (null != (findFaceAt = TriangleRasterizer.findFaceAt(this.sceneRoot, this.probe))) {
                        if (findFaceAt.getStack() == null) {
                            findFaceAt.allocate(2, true);
                        }
                        array[0] = this.renderer.loadObject(String.valueOf(String.valueOf(new StringBuffer().append("tree").append(0).append(".raw"))));
                        FixedMath.nextSeed(point);
                        final int n5 = FixedMath.toFixed4(10) + point.x % FixedMath.toFixed4(4);
                        FixedMath.nextSeed(point);
                        final int n6 = FixedMath.toFixed4(7) + point.x % FixedMath.toFixed4(1);
                        (this.treeSprites[n4] = new Display2(array[0])).configure(this.probe.transform, (short) 50, (short) 100, n6, n5, true);
                        this.treeSprites[n4].addFlags(2, true);
                        this.treeSprites[n4].setMode(-11772592);
                        findFaceAt.push(this.treeSprites[n4]);
                    }
                }
                // Both arrays are only needed for this placement.
                this.treeSprites = null;
                this.treePositions = null;
            }
            
            // Push order golfer, hole, flag gives a stack of three. setPendingScreen uses sizes 2
            // and 3 to tell whether the flag is on.
            if (this.golferSprite == null) {
            	this.loadGolferSprite();
            }
            this.pickedObject.push(this.golferSprite);
            this.flagSprite.configure(this.holePosition, (short) 6, (short) 100, FixedMath.one(4260) + 8, FixedMath.fromFixed4(512), true);   
            this.holeSprite.configure(this.holePosition, (short) 50, (short) 85, 3, 2, false);
            this.holeMarker.configure(this.holePosition, (short) 50, (short) 50, 8, 8, true);
            this.pickedObject.push(this.holeSprite);
            this.pickedObject.push(this.flagSprite);
            return true;
        }
        return false;
    }

    private static String coursePrefix;

    /**
     * Derives the backdrop name by cutting path2 two characters before its last '.' and adding
     * ".png", so "pin12.dat" becomes "pin.png". path2 needs a '.' at index 2 or later, or
     * substring throws. If that image is missing it falls back to bay.png from the root, and
     * returns false only when both are missing.
     */
    private final boolean loadBackground(final String path1, final String path2) {
        System.gc();
        
        final String zoneName = String.valueOf(String.valueOf(new StringBuffer().append(path2.substring(0, path2.lastIndexOf(46) - 2)).append(".png")));
        byte[] loadBytes;
        if ((loadBytes = ResourceStore.loadBytes(path1, zoneName)) == null) {
            if (null != this.bgImage) {
                return true;
            }
            if ((loadBytes = ResourceStore.loadBytes(null, "bay.png")) == null) {
                return false;
            }
        }
        // An image that will not decode becomes a blank 1x1 image, so the backdrop is never zero
        // wide.
        try {
            this.bgImage = Image.createImage(loadBytes, 0, loadBytes.length);
        } catch (Exception e) {
            this.bgImage = Image.createImage(1, 1);
        }
        System.gc();
        this.mapWidth = this.bgImage.getWidth();
        this.mapHeight = this.bgImage.getHeight();
        this.mapPixels = new int[this.mapWidth * this.mapHeight];
        this.bgImage.getRGB(this.mapPixels, 0, this.mapWidth, 0, 0, this.mapWidth, this.mapHeight);
        this.bgImage = null;
        
        // The prefix comes from the name derived from path2, even when the fallback image was
        // used.
        coursePrefix = zoneName.substring(0, 3);
        courseType=0;
        if (coursePrefix.equals("peb")) {
        	courseType=0;
        } else if (coursePrefix.equals("bay")) {
        	courseType=1;
        } else if (coursePrefix.equals("wen")) {
        	courseType=2;
        } else if (coursePrefix.equals("and")) {
        	courseType=3;
        } else if (coursePrefix.equals("saw")) {
        	courseType=4;
        } else if (coursePrefix.equals("pin")) {
        	courseType=5;
        } else if (coursePrefix.equals("bet")) {
        	courseType=6;
        } else if (coursePrefix.equals("tur")) {
        	courseType=7;
        } else if (coursePrefix.equals("haz")) {
        	courseType=8;
        }
        System.gc();
        return true;
    }

    /**
     * Golfer marker sprite, created on first need from placeScenery or drawScene.
     */
    private void loadGolferSprite() {
        final Bitmap bitmap = this.renderer.loadObject("tc_sel_golfer.raw");
        (this.golferSprite = new Display2(bitmap)).addFlags(1, true);
    }
    
    
    /**
     * Static crop rectangle and image of the overview, written by prepareHoleView and read by
     * drawBackgroundImage. All four values are -1 while a scan is running.
     */
    private static int   overviewX;
    private static int   overviewY;
    private static int   overviewWidth;
    private static int   overviewHeight;
    private static Image overviewImage;

 
    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT. Exceptions are printed and not thrown, including
     * a missing image before any overview exists.
     */
    public static void drawBackgroundImage(Graphics g) {
        try {
        	g.drawImage(overviewImage , overviewX ,overviewY, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /**
     * Places the overview camera above the centre of the ground bounds, 100 units over the top,
     * and points it straight down. It renders the ground into a right-hand viewport, outlines the
     * drawn pixels in the renderer's pixel buffer, and crops the outlined area into overviewImage.
     */
    private void prepareHoleView() {
        pickCamera.setPosition(
                FixedMath.scaleUp4((sceneRoot.getMinCorner().x + sceneRoot.getMaxCorner().x) / 2),
                FixedMath.scaleUp4(sceneRoot.getMaxCorner().y + FixedMath.toFixed4(100)),
                FixedMath.scaleUp4((sceneRoot.getMinCorner().z + sceneRoot.getMaxCorner().z) / 2));
		// The larger of two scaled extents sets the camera jitter. With a 180x320 clip and both
		// extents 500: x gives 500*180/500*3759/1000 = 676 and z gives 500*320/500*7982/1000 =
		// 2554, so 2554 wins.
		int jitter = FixedMath.shiftDown4(sceneRoot.getMaxCorner().x - sceneRoot.getMinCorner().x)
				* this.renderer.getClip().width / (this.renderer.getClip().width + this.renderer.getClip().height) * 3759 / 1000;
		int jitterZ;
		if ((jitterZ = FixedMath.shiftDown4(sceneRoot.getMaxCorner().z - sceneRoot.getMinCorner().z)
				* this.renderer.getClip().height / (this.renderer.getClip().width + this.renderer.getClip().height) * 7982 / 1000) > jitter) {
			jitter = jitterZ;
		}
        pickCamera.setJitter(FixedMath.toFixed4(jitter));
        pickCamera.setTarget(renderer.getClip(),
                         renderer.getClip().height,
                         renderer.getClip().height);
        pickCamera.setNearClip(FixedMath.toFixed4(4));
        
        pickCamera.setAngle(FixedMath.shiftUp2(90) ,FixedMath.shiftUp2(90));
        final Bounds bounds = renderer.getBounds();
        // For 180x320 bounds: width 48, x 131, y 25, height 240.
        viewportWidth = bounds.width * 27 / 100;
        viewportX = bounds.width - viewportWidth - 1;
        viewportY = (bounds.height << 3) / 100;
        viewportHeight = bounds.height * 75 / 100;
        
        // Indexed as row * screenWidth + col. Pixels equal to the transparent colour count as
        // empty.
        int[] rpp = renderer.replicatePixels();
        
        int rtc 	= renderer.getTransparentColor();
        sceneRoot.setMode(pickCamera);
        renderer.clearMaterialOverride((Binding) null);
       
        // The clip limits the render to the viewport, so the scans below find only the overview.
        renderer.setClipIfInside(viewportX, viewportY, viewportWidth, viewportHeight);
 
        renderer.renderScene(sceneRoot, null, null, 0x8);

        overviewHeight = -1;
        overviewWidth = -1;
        overviewY = -1;
        overviewX = -1;

        // outline the rendered hole horizontally and find its left and right extent
        for (int row = 0; row < screenHeight; row++) {
            // Entering drawn pixels paints the two pixels to the left. The loop leaves pad at 3,
            // so it is stepped back to 2, giving the left edge. Leaving paints the current and
            // next pixel and skips past them. For example, a row drawn over 50..59 gives a left
            // edge of 48 and an exclusive right edge of 62. A row that stays drawn up to the last
            // column does not update the right edge.
            boolean outside = true;
            for (int col = 0; col < screenWidth; col++) {
                if (outside && rpp[row * screenWidth + col] != rtc) {
                    int pad;
                    for (pad = 1; pad <= 2; pad++) {
                        if (col - pad >= 0) {
                            rpp[row * screenWidth + col - pad] = -1513240;
                        }
                    }
                    pad--;
                    if (overviewX < 0 || overviewX > col - pad) {
                        overviewX = col - pad;
                    }
                    outside = false;
                } else if (!outside && rpp[row * screenWidth + col] == rtc) {
                    int pad;
                    for (pad = 0; pad < 2; pad++) {
                        if (col + pad < screenWidth) {
                            rpp[row * screenWidth + col + pad] = -1513240;
                        }
                    }
                    if (overviewWidth < 0 || overviewWidth < col + pad) {
                        overviewWidth = col + pad;
                    }
                    col += pad;
                    outside = true;
                }
            }
        }
        // Turns the exclusive right edge into a width. If nothing was drawn this is -1 - (-1) = 0.
        overviewWidth -= overviewX;

        // outline vertically and find the top and bottom extent
        for (int col = 0; col < screenWidth; col++) {
            // Runs after the row pass, so outline pixels painted there count as drawn here and
            // widen the vertical extent.
            boolean outside = true;
            for (int row = 0; row < screenHeight; row++) {
                if (outside && rpp[row * screenWidth + col] != rtc) {
                    int pad;
                    for (pad = 1; pad <= 2; pad++) {
                        if (row - pad >= 0) {
                            rpp[(row - pad) * screenWidth + col] = -1513240;
                        }
                    }
                    pad--;
                    if (overviewY < 0 || overviewY > row - pad) {
                        overviewY = row - pad;
                    }
                    outside = false;
                } else if (!outside && rpp[row * screenWidth + col] == rtc) {
                    int pad;
                    for (pad = 0; pad < 2; pad++) {
                        if (row + pad < screenHeight) {
                            rpp[(row + pad) * screenWidth + col] = -1513240;
                        }
                    }
                    if (overviewHeight < 0 || overviewHeight < row + pad) {
                        overviewHeight = row + pad;
                    }
                    row += pad;
                    outside = true;
                }
            }
        }
        overviewHeight -= overviewY;

        // start column and width of the drawn part of each row
        int[][] yRowMin = new int[screenHeight][2];
        for (int y2 = 0; y2 < screenHeight; y2++) {
            yRowMin[y2][0] = -1;
            yRowMin[y2][1] = -1;
            boolean outside = true;
            for (int x2 = 0; x2 < screenWidth; x2++) {
                if (outside && rpp[y2 * screenWidth + x2] != rtc) {
                    if (yRowMin[y2][0] < 0) {
                        yRowMin[y2][0] = x2;
                    }
                    outside = false;
                } else if (!outside && rpp[y2 * screenWidth + x2] == rtc) {
                    if (yRowMin[y2][1] < x2 - yRowMin[y2][0]) {
                        yRowMin[y2][1] = x2 - yRowMin[y2][0];
                    }
                    outside = true;
                }
            }
            if (yRowMin[y2][0] >= 0 && yRowMin[y2][1] == -1) {
                yRowMin[y2][1] = screenWidth - yRowMin[y2][0];
            }
        }

        try {
            // Skipped rows stay 0, which is fully transparent with processAlpha set. A width or
            // height of 0 makes createRGBImage throw, and the catch keeps the previous image.
            final int[] pixels = new int[overviewHeight * overviewWidth];
            for (int row = overviewY; row < overviewY + overviewHeight; row++) {
                if (yRowMin[row][1] > 0) {
                    System.arraycopy(rpp, row * screenWidth + overviewX, pixels, (row - overviewY) * overviewWidth, overviewWidth);
                }
            }
            overviewImage = Image.createRGBImage(pixels, overviewWidth, overviewHeight, true);
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
        
        // Moves the image left so it ends one pixel inside the right edge. For example, x 140 and
        // width 45 become x 134.
        if (overviewX + overviewWidth >= screenWidth - 1) {
    		overviewX = (screenWidth - 1) - overviewWidth;
    	}
        
        // Puts back the full clip narrowed for the overview render.
        renderer.resetClip();
	
    }
    
}
