/*
 * Builds and hands out the game's jPCT 3D objects. The constructor registers every texture by
 * name, compiles one GLSL shader, and turns bitmaps (through BitmapVoxelizer) or generated boxes
 * into template meshes. Callers then get fresh clones: the ball, the bat, and bonus items chosen
 * by OBJ_ constant. They can also get plain quads and animated wall boxes, or borrow prebuilt
 * animated creeper and enderman groups from fixed-size pools and hand them back later. Explosion
 * emitters are recycled in a ring, and loadRandomGrass can swap the texture registered as "grass"
 * at any time.
 */
package com.zr.minecraft.breaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.SparseArray;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.VertexAttributes;
import com.threed.jpct.World;
import com.zr.graphics.animation.AnimatedPropertiesObject;
import com.zr.graphics.animation.AnimationSequence;
import com.zr.graphics.animation.ExplosionParticleEmiter;
import com.zr.graphics.animation.IAnimatedObject;
import com.zr.graphics.animation.KeyFrame;
import com.zr.graphics.animation.SimpleAnimatedGroup;

import java.io.InputStream;
import java.util.Random;

/**
 * Owns every template and pool for one World; everything except loadRandomGrass and the borrow and
 * return calls is set up inside the constructor, so the public getters assume that setup has
 * finished.
 */
public class GameObjectFactory
{
  /**
   * Type keys for getObjectByType. The bonus-item values are also the keys of _otherTemplates.
   * OBJ_BALL and OBJ_BAT have their own getters and no template entry, and the OBJ_BRICK_EXPLOSION
   * case in the switch never reads the map.
   */
  public static final int OBJ_BALL = 0;
  public static final int OBJ_BAT = 1;
  public static final int OBJ_BRICK_EXPLOSION = 2;
  public static final int OBJ_BOTTLE1 = 3;
  public static final int OBJ_BOTTLE2 = 4;
  public static final int OBJ_BOTTLE3 = 5;
  public static final int OBJ_GREEN_APPLE = 6;
  public static final int OBJ_RED_APPLE = 7;
  public static final int OBJ_BOTTLE4 = 8;
  public static final int OBJ_BOTTLE5 = 9;
  public static final int OBJ_BOTTLE6 = 10;
  public static final int OBJ_UMBRELLA = 11;
  public static final int OBJ_HEART = 12;
  public static final int OBJ_ENDERMAN = 13;
  public static final int OBJ_SWORD = 14;
  public static final int OBJ_AXE = 15;
  public static final int OBJ_BOW = 16;
  public static final int OBJ_ARROW = 17;
  public static final int OBJ_TNT = 18;

  /**
   * One pool slot: a prebuilt animated group plus the flag that says whether a caller currently
   * holds it.
   */
  class BorrowConatainer
  {
    public IAnimatedObject animatedObject;
    /**
     * A boxed Boolean starts as null, and the get methods unbox it with !borrowed, so every slot
     * is set to false when it is created.
     */
    public Boolean borrowed;
  }

  /**
   * Fixed pool of walking creeper groups, sized by Globals.MAX_CREEPER_COUNT and filled once in
   * createCreeper; getAnimatedCreeper and returnAnimatedCreeper only flip the borrowed flags.
   */
  private BorrowConatainer[] _creepers;
  /**
   * Parallel pool of shrinking creeper groups, same size as _creepers, handed out by
   * getAnimatedCreeperDeath.
   */
  private BorrowConatainer[] _creepersDeath;

  private Context _ctx;

  private World _world;
  /**
   * Animated bonus-item templates keyed by OBJ_ constant, filled by createStandardTemplate;
   * getObjectByType clones from these entries.
   */
  private SparseArray<IAnimatedObject> _otherTemplates;

  private BitmapVoxelizer _voxelizer;

  /**
   * Voxelized meshes kept as clone sources; the wide bat is a second shape that getBat clones
   * alongside the normal one.
   */
  private Object3D _ballTemplate;
  private Object3D _batTemplate;
  private Object3D _batTemplateWide;

  /**
   * The eight box parts of a creeper, built once in createCreeper; getAnimatedCreeper and
   * getAnimatedCreeperDeath clone all eight for every pool entry.
   */
  private Object3D _creeperTemplate1;
  private Object3D _creeperTemplate2;
  private Object3D _creeperTemplate3;
  private Object3D _creeperTemplate4;
  private Object3D _creeperTemplate5;
  private Object3D _creeperTemplate6;
  private Object3D _creeperTemplate7;
  private Object3D _creeperTemplate8;

  /**
   * The eight box parts of an enderman, textured from "enderman_head" and "enderman_body";
   * createEnderman and createEndermanDeath clone them for every pool entry.
   */
  private Object3D _endermanTemplate1;
  private Object3D _endermanTemplate2;
  private Object3D _endermanTemplate3;
  private Object3D _endermanTemplate4;
  private Object3D _endermanTemplate5;
  private Object3D _endermanTemplate6;
  private Object3D _endermanTemplate7;
  private Object3D _endermanTemplate8;


  /**
   * Enderman walk and death pools; both arrays are sized by Globals.MAX_CREEPER_COUNT, the same
   * limit as the creeper pools.
   */
  private BorrowConatainer[] _endermans;
  private BorrowConatainer[] _endermansDeath;
  /**
   * The single shader built from R.raw.tv_vp and R.raw.tv_fp; it is set on every object this class
   * builds except the flat surfaces and the explosion emitters, and getShader exposes it.
   */
  private GLSLShader _flatShader;

  final float BASE_SIZE = 0.25f;
  /**
   * Passed twice to the voxelizer, once as is and once multiplied by 1.5 (0.333 * 1.5 = 0.4995);
   * every voxelized template in this class uses this same pair.
   */
  final float BOX_SIZE = 0.333f;


  /**
   * Ring of reusable explosion emitters; its length, Globals.MAX_EXPLOSIONS_ON_SCENE, caps how
   * many can run at once before the oldest is restarted.
   */
  private ExplosionParticleEmiter[] _brickExplosion;
  /**
   * Index of the emitter the next explosion request will restart; always stays within 0 to
   * _brickExplosion.length - 1.
   */
  private int _lastExplosionId;


  /**
   * Order matters: textures first, because templates look up texture IDs by name; then the shader,
   * because templates store it; then the arrays that createTemplates fills.
   */
  public GameObjectFactory(Context ctx, World world)
  {
    super();

    _ctx = ctx;

    _world = world;

    _lastExplosionId = 0;

    _voxelizer = new BitmapVoxelizer();

    // Has to run before any Object3D is built, because TextureManager.getTextureID is called with
    // names registered here.
    loadTextures();

    _flatShader = loadShader(R.raw.tv_vp, R.raw.tv_fp);

    // Only allocates the ring; createTemplates fills each slot with a prepared emitter.
    _brickExplosion = new ExplosionParticleEmiter[Globals.MAX_EXPLOSIONS_ON_SCENE];

    _otherTemplates = new SparseArray<IAnimatedObject> ();

    // Builds every template and pool, so the getters are usable as soon as the constructor
    // returns.
    createTemplates();
  }

  /**
   * Decodes each raw resource into a bitmap and registers it in the process-wide TextureManager
   * under a string name that the rest of the class uses.
   */
  private void loadTextures()
  {
    int i;

    TextureManager tMan = TextureManager.getInstance();

    // Parallel to texNames: resources[i] is registered as texNames[i]. Both hold 38 entries, and
    // an insertion in one array without the other would shift every later name. Some names differ
    // from their files, such as grass2 becoming "grass" and creep_allin1 becoming "creeper".
    int resources[] = new int[] {
        R.raw.grass2, R.raw.ball, R.raw.bat1,
        R.raw.brick_atlas_256, R.raw.particle_dust, R.raw.sb_top,
        R.raw.sb_bottom, R.raw.sb_east, R.raw.sb_north, R.raw.sb_south,
        R.raw.sb_west, R.raw.butelka1, R.raw.butelka2,
        R.raw.butelka3, R.raw.heart, R.raw.umbrella,
        R.raw.undestructible, R.raw.bat_wide, R.raw.green_apple, R.raw.red_apple, R.raw.butelka4,
        R.raw.butelka5, R.raw.butelka6,
        R.raw.cyfry, R.raw.score_bg, R.raw.battle_score_bg, R.raw.balls_bg,
        R.raw.creep_allin1, R.raw.enderman_body,  R.raw.enderman_head,
        R.raw.sword, R.raw.bat_got_axe, R.raw.axe, R.raw.bow,
        R.raw.bat_got_bow, R.raw.arrow, R.raw.tnt, R.raw.bat_got_tnt};

    String texNames[] = new String[] {
        "grass", "ball", "bat1", "brick_atlas",
        "particle_dust", "sb_top", "sb_bottom",
        "sb_east", "sb_north", "sb_south", "sb_west", "butelka1", "butelka2",
        "butelka3", "heart", "umbrella", "undestructible", "bat_wide", "green_apple", "red_apple", "butelka4", "butelka5",
        "butelka6", "cyfry", "score_bg", "battle_score_bg", "balls_bg",
        "creeper","enderman_body", "enderman_head",
        "sword", "bat_got_axe", "axe", "bow", "bat_got_bow", "arrow", "tnt", "bat_got_tnt"};

    // TextureManager is a singleton that outlives this object, so when "grass" is already
    // registered (for example when a second factory is created) the whole set is assumed present
    // and none is added again.
    if (tMan.containsTexture(texNames[0]))
      return;

    for (i = 0; i < resources.length; i++)
    {
      Bitmap bt = getRawBitmapFromRes(resources[i]);
      // The true flag keeps the bitmap's alpha channel; disabling filtering samples the nearest
      // texel, so enlarged pixel art stays blocky instead of blurred.
      Texture tex = new Texture(bt, true);
      tex.setFiltering(false);
      tMan.addTexture(texNames[i], tex);
    }

  }

  /**
   * Returns the decoded bitmap, or null when decoding fails, because decodeStream returns null on
   * unreadable data and any exception is swallowed. The stream is closed in finally in every case.
   */
  private Bitmap getRawBitmapFromRes(int res)
  {
    Bitmap bt = null;
    InputStream is = _ctx.getResources().openRawResource(res);
    try
    {
      bt = BitmapFactory.decodeStream(is);
    }
    catch (Exception e)
    {
    }
    finally
    {
      try
      {
        is.close();
        is = null;
      }
      catch (Exception e)
      {
      }
    }

    return bt;
  }

  /**
   * Creates the voxelized templates, the explosion ring, the bonus-item templates and all four
   * animated pools. Later steps read state left by earlier ones, so the order of these calls
   * cannot be shuffled freely.
   */
  private void createTemplates()
  {

    // The voxelizer turns the bitmap into a box mesh and returns its vertices, texture
    // coordinates, indices and one brightness value per vertex in GeomData.
    BitmapVoxelizer.GeomData dt = _voxelizer.voxelize(getRawBitmapFromRes(R.raw.ball), BOX_SIZE, BOX_SIZE * 1.5f);

    _ballTemplate = new Object3D(dt.vertices, dt.texCoords, dt.indices,
        TextureManager.getInstance().getTextureID("ball"));

    // Exposes the per-vertex brightness to the shader as the attribute "faceBrightness" with one
    // float per vertex; the same attribute name is used for every mesh in this class.
    _ballTemplate.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", dt.attribs, 1));

    // Turns the ball 45 degrees (PI / 4) around X, and rotateMesh writes that turn into the mesh
    // data so clones start from the tilted shape.
    _ballTemplate.rotateX((float) Math.PI / 4f);
    _ballTemplate.rotateMesh();

    _ballTemplate.setShader(_flatShader);

    createBatTemplate();

    for (int i = 0; i < _brickExplosion.length; i++)
    {
      // Every emitter is created and prepared here, so getObjectByType only has to reset one
      // instead of allocating it during play.
      _brickExplosion[i] = new ExplosionParticleEmiter(10, 1f, TextureManager.getInstance()
          .getTextureID("particle_dust"));

      _brickExplosion[i].prepareData();
    }


    // Each call voxelizes one bitmap and stores a spinning template under its OBJ_ key. Bottles 2
    // to 6 and the green apple get no template of their own, because getObjectByType clones the
    // OBJ_BOTTLE1 and OBJ_RED_APPLE entries and swaps their texture.
    createStandardTemplate(R.raw.butelka1, "butelka1", OBJ_BOTTLE1);
    createStandardTemplate(R.raw.red_apple, "red_apple", OBJ_RED_APPLE);
    createStandardTemplate(R.raw.umbrella, "umbrella", OBJ_UMBRELLA);
    createStandardTemplate(R.raw.heart, "heart", OBJ_HEART);
    // createEndermanDeath reads _endermans.length and the enderman templates, so it has to follow
    // createEnderman.
    createCreeper();
    createEnderman();
    createEndermanDeath();
    createStandardTemplate(R.raw.sword, "sword", OBJ_SWORD);
    createStandardTemplate(R.raw.axe, "axe", OBJ_AXE);
    createStandardTemplate(R.raw.bow, "bow", OBJ_BOW);
    createStandardTemplate(R.raw.arrow, "arrow", OBJ_ARROW);
              ((AnimatedPropertiesObject)_otherTemplates.get(OBJ_ARROW)).getControlledObject().rotateX((float)Math.PI/2f);
              ((AnimatedPropertiesObject)_otherTemplates.get(OBJ_ARROW)).getControlledObject().rotateMesh();
    // The arrow template is turned 90 degrees around X in its mesh after it has been stored. This
    // has to come after the createStandardTemplate call for OBJ_ARROW, since get returns null
    // until that key has been appended.
    createStandardTemplate(R.raw.tnt, "tnt", OBJ_TNT);
  }

  /**
   * Builds the normal and wide bat meshes the same way: voxelize, attach brightness, turn 90
   * degrees (PI / 2) around X into the mesh, set the shader and build.
   */
  private void createBatTemplate()
  {

    BitmapVoxelizer.GeomData dt = _voxelizer.voxelize(getRawBitmapFromRes(R.raw.bat1), BOX_SIZE, BOX_SIZE * 1.5f);

    _batTemplate = new Object3D(dt.vertices, dt.texCoords, dt.indices,
        TextureManager.getInstance().getTextureID("bat1"));

    _batTemplate.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", dt.attribs, 1));

    _batTemplate.rotateX((float) Math.PI / 2f);
    _batTemplate.rotateMesh();

    _batTemplate.setShader(_flatShader);

    // build is called on the template so that later clones start from a finished object; getBat
    // still builds each clone again.
    _batTemplate.build();

    dt = _voxelizer.voxelize(getRawBitmapFromRes(R.raw.bat_wide), BOX_SIZE, BOX_SIZE * 1.5f);

    _batTemplateWide = new Object3D(dt.vertices, dt.texCoords, dt.indices,
        TextureManager.getInstance().getTextureID("bat_wide"));

    _batTemplateWide.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", dt.attribs, 1));

    _batTemplateWide.rotateX((float) Math.PI / 2f);
    _batTemplateWide.rotateMesh();

    _batTemplateWide.setShader(_flatShader);

    _batTemplateWide.build();


  }

  /**
   * Voxelizes one resource into a built mesh, wraps it in an AnimatedPropertiesObject with a
   * looping spin, and stores it under key. Appending an existing key would add a second entry for
   * it in the SparseArray.
   */
  private void createStandardTemplate(int res, String texName, int key)
  {

    BitmapVoxelizer.GeomData dt = _voxelizer.voxelize(getRawBitmapFromRes(res), BOX_SIZE, BOX_SIZE * 1.5f);

    Object3D objTemplate = new Object3D(dt.vertices, dt.texCoords, dt.indices,
        TextureManager.getInstance().getTextureID(texName));

    objTemplate.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", dt.attribs, 1));

    objTemplate.build();

    // The wrapper, not the raw mesh, is what _otherTemplates holds, so getObjectByType reaches the
    // mesh through getControlledObject.
    AnimatedPropertiesObject obj = new AnimatedPropertiesObject(objTemplate);
    
    addRotationAnimation(obj);
    
    _otherTemplates.append(key, obj);
  }

  /**
   * Adds a two-key rotation sequence. Its first value ramps linearly from 0 to 2 * PI (one full
   * turn in radians) over 2000 ms while the other three values stay at 0, 1, 0. Looping replays it
   * without end, so the object keeps spinning at one turn every two seconds.
   */
  private void addRotationAnimation(AnimatedPropertiesObject obj)
  {
    AnimationSequence rotAnim = new AnimationSequence();
    
    KeyFrame keyFrame = new KeyFrame();
    
    // The first key uses no interpolation; the linear mode on the key at 2000 ms decides how
    // values move between 0 and 2000 ms.
    keyFrame.interpolationType = KeyFrame.INTERPOLATION_NONE;
    keyFrame.timestamp = 0;
    keyFrame.values = new float[]{0f, 0f, 1f, 0f};
    
    rotAnim.addRotationKeyFrame(keyFrame);
    
    keyFrame = new KeyFrame();
    
    keyFrame.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
    keyFrame.timestamp = 2000;
    keyFrame.values = new float[]{(float)(Math.PI * 2f), 0f, 1f, 0f};
    
    rotAnim.addRotationKeyFrame(keyFrame);
    
    obj.addSequence(rotAnim);
    
    // Without looping the item would stop after a single turn.
    obj.setAnimationLooped(true);
  }

  /**
   * Returns a w by h quad centred on the origin in the XY plane at z = 0. For example, w = 4 and h
   * = 2 give corners at (-2, 1), (2, 1), (-2, -1) and (2, -1). Unlike getBall, it does not add the
   * object to _world, set the shader or call build.
   */
  public Object3D getFlatSurface(float w, float h, String texName)
  {

    float hw = w / 2f;
    float hh = h / 2f;

    float vertices[] = new float[]{
        -hw, hh, 0,
        hw, hh, 0,
        -hw, -hh, 0,
        hw, -hh, 0
    };

    // Two triangles, 0-1-3 and 0-3-2, share the diagonal from vertex 0 to vertex 3 and cover the
    // whole quad.
    int indices[] = new int[]{
        0, 1, 3, 0, 3, 2
    };

    // Maps the full texture onto the quad; vertex 0 at the top left gets (0, 1) and vertex 3 at
    // the bottom right gets (1, 0).
    float texCoords[] = new float[]{
        0, 1,
        1, 1,
        0, 0,
        1, 0
    };

    return new Object3D(vertices, texCoords, indices, TextureManager.getInstance().getTextureID(
        texName));

  }

  /**
   * Clones the ball template, adds the clone to the world, and wraps it for animation; each call
   * puts one more ball into _world.
   */
  public IAnimatedObject getBall()
  {
    Object3D mb = _ballTemplate.cloneObject();

    _world.addObject(mb);

    return new AnimatedPropertiesObject(mb);
  }

  /**
   * Adds both bat shapes to the world, with only the normal one visible, and passes both to
   * BatGraphics together with four texture names registered in loadTextures.
   */
  public BatGraphics getBat()
  {
    Object3D mb = _batTemplate.cloneObject();
    Object3D mbWide = _batTemplateWide.cloneObject();

    // Starts hidden, so the two shapes are never both visible at first; switching between them is
    // left to BatGraphics.
    mbWide.setVisibility(false);

    mb.setShader(_flatShader);
    mbWide.setShader(_flatShader);

    mb.build();
    mbWide.build();

    _world.addObject(mb);
    _world.addObject(mbWide);

    return new BatGraphics(mb, mbWide, "bat1", "bat_got_axe", "bat_got_bow", "bat_got_tnt");
  }

  /**
   * Returns a new clone for every bonus-item type, but for OBJ_BRICK_EXPLOSION it returns a
   * shared, reset emitter. Callers must pass a key with a branch here or an entry in
   * _otherTemplates; any other value gets null from the SparseArray, and the cast call on it
   * fails.
   */
  public IAnimatedObject getObjectByType(int objType)
  {
    IAnimatedObject ret = null;

    switch (objType)
    {
      // Ring example with 3 emitters: successive requests return slots 0, 1, 2, 0 and so on. A
      // fourth explosion while three are still running restarts the oldest one.
      case OBJ_BRICK_EXPLOSION:
        // explosion emitters are reused round-robin
        _brickExplosion[_lastExplosionId].reset();
        ret = _brickExplosion[_lastExplosionId];
        _lastExplosionId++;
        if (_lastExplosionId >= _brickExplosion.length)
          _lastExplosionId = 0;

        break;
      case OBJ_BOTTLE1:
        // Every bottle type clones the OBJ_BOTTLE1 mesh; only the texture name set on the clone
        // tells the bottles apart, so these names must exist in loadTextures.
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka1");
        break;

      case OBJ_BOTTLE2:
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka2");
        break;

      case OBJ_BOTTLE3:
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka3");
        break;

      case OBJ_BOTTLE4:
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka4");
        break;

      case OBJ_BOTTLE5:
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka5");
        break;

      case OBJ_BOTTLE6:
        ret = _otherTemplates.get(OBJ_BOTTLE1).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("butelka6");
        break;

      case OBJ_GREEN_APPLE:
        // The green apple has no template of its own; it reuses the red apple mesh with the
        // "green_apple" texture.
        ret = _otherTemplates.get(OBJ_RED_APPLE).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("green_apple");
        break;

      case OBJ_RED_APPLE:
        ret = _otherTemplates.get(OBJ_RED_APPLE).cloneObject();

                ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);
                ((AnimatedPropertiesObject) ret).getControlledObject().setTexture("red_apple");
        break;

      case OBJ_UMBRELLA:
      case OBJ_HEART:
      case OBJ_SWORD:
      case OBJ_AXE:
      case OBJ_BOW:
      case OBJ_ARROW:
      case OBJ_TNT:
      // These types keep the texture their template was built with, so only the shader is set on
      // the clone.
      default:

        ret = _otherTemplates.get(objType).cloneObject();
        ((AnimatedPropertiesObject) ret).getControlledObject().setShader(_flatShader);


        break;
    }

    return ret;

  }

  /**
   * Reads both shader sources from raw resources as text and compiles them into one GLSLShader;
   * failures while closing the streams are swallowed.
   */
  private GLSLShader loadShader(int vertexRes, int fragmentRes)
  {
    InputStream vertexStream = _ctx.getResources().openRawResource(vertexRes);

    String vertexSource = Loader.loadTextFile(vertexStream);

    InputStream fragmentStream = _ctx.getResources().openRawResource(fragmentRes);

    String fragmentSource = Loader.loadTextFile(fragmentStream);

    GLSLShader ret = new GLSLShader(vertexSource, fragmentSource);

    // Both streams are closed only after the shader has been created from the strings already
    // read.
    try
    {
      vertexStream.close();
      fragmentStream.close();
    }
    catch (Exception e)
    {
    }

    return ret;
  }

  public GLSLShader getShader()
  {
    return _flatShader;

  }

  /**
   * Builds a w by h by d box textured with topTex (repeated sideways by horRepeat), with
   * per-vertex brightness, the shared shader and back-face culling, and attaches two color
   * sequences. The box is not added to _world.
   */
  public IAnimatedObject getWallBox(float w, float h, float d, String topTex, float horRepeat)
  {

    IAnimatedObject ret;
    // Sizes for one box: 6 faces of 4 vertices give 24 vertices, so 72 coordinates, 48 texture
    // coordinates and 24 brightness values; 12 triangles give 36 indices.
    float vert[] = new float[72];
    int ind[] = new int[36];
    float uv[] = new float[48];

    float brightness[] = new float[24];

    BoxGenerator.generateBoxTexRepeat(w, h, d, vert, ind, uv, brightness, horRepeat);

    Object3D wallObj = new Object3D(vert, uv, ind, TextureManager.getInstance().getTextureID(
        topTex));

    wallObj.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    wallObj.setShader(_flatShader);

    // With culling on, faces turned away from the camera are not drawn.
    wallObj.setCulling(true);

    ret = new AnimatedPropertiesObject(wallObj);

    // First color sequence: its fourth value climbs linearly from 0 to 15 over 1200 ms, and 10 ms
    // later the key at 1210 ms sets it to -1 with no interpolation.
    AnimationSequence sq = new AnimationSequence();
    
    KeyFrame key1 = new KeyFrame();
    
    key1.timestamp = 0;
    key1.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key1.values = new float[]{0f, 0f, 0f, 0f};
    
    sq.addColorKeyFrame(key1);
    
    KeyFrame key2 = new KeyFrame();
    
    key2.timestamp = 1200;
    key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
    key2.values = new float[]{0f, 0f, 0f, 15f};
    
    sq.addColorKeyFrame(key2);
    
    KeyFrame key3 = new KeyFrame();
    
    key3.timestamp = 1210;
    key3.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key3.values = new float[]{0f, 0f, 0f, -1f};
    
    sq.addColorKeyFrame(key3);
    
    ((AnimatedPropertiesObject)ret).addSequence(sq);
    
    // Second color sequence: its fourth value starts at 15 and falls linearly to 0 by 600 ms.
    sq = new AnimationSequence();
    
    key1 = new KeyFrame();
    
    key1.timestamp = 0;
    key1.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key1.values = new float[]{0f, 0f, 0f, 15f};
    
    sq.addColorKeyFrame(key1);
    
    key2 = new KeyFrame();
    
    key2.timestamp = 600;
    key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
    key2.values = new float[]{0f, 0f, 0f, 0f};
    
    sq.addColorKeyFrame(key2);
    
    ((AnimatedPropertiesObject)ret).addSequence(sq);
    
    return ret;
    
    
  }
  
  /**
   * Builds the eight creeper part templates from boxes, then fills both creeper pools. The same
   * vert, ind and brightness arrays are reused for every part. Each template is constructed from
   * them before resetIndexes and the next append write the generator's output from the start of
   * the arrays again.
   */
  private void createCreeper()
  {

    BoxGenerator gen = new BoxGenerator();

    float vert[] = new float[72];
    int ind[] = new int[36];
    // Sized for 72 floats although one box needs only 48 texture coordinates; the template itself
    // is built from the separate uv table that follows.
    float texCoor[] = new float[72];

    float brightness[] = new float[24];

    // ***BLOCK 1***//
    gen.appendBoxAnySize(2f, 2f, 2f, -0.5f, -3.25f, -0.75f, vert, ind, texCoor, brightness);

    // Hand-written texture coordinates for this box: 48 floats, 2 per vertex, 4 vertices per face
    // and 6 faces, each selecting a region of the "creeper" atlas.
    float uv[] = new float[]{
        0f, 0.75f, 0.25f, 0.75f, 0f, 0.5f, 0.25f, 0.5f,
        0.25f, 0.25f, 0.5f, 0.25f, 0.25f, 0f, 0.5f, 0f,
        0f, 0.25f, 0.25f, 0.25f, 0f, 0f, 0.25f, 0f,
        0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0.25f, 0.5f, 0.25f,
        0f, 0.5f, 0.25f, 0.5f, 0f, 0.25f, 0.25f, 0.25f,
        0f, 1f, 0.25f, 1f, 0f, 0.75f, 0.25f, 0.75f
    };

    // Built before the next append so that it is created from this part's vertex and brightness
    // data.
    _creeperTemplate1 = new Object3D(vert, uv, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate1.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    // ***BLOCK 2***///
    gen.resetIndexes();

    // The next append starts again at the first array entries because of the resetIndexes call
    // before it.
    gen.appendBoxAnySize(2f, 3f, 1f, -0.5f, -1.5f, -0.5f, vert, ind, uv, brightness);

    float uv2[] = new float[]{
        0.25f, 0.875f, 0.4375f, 0.875f, 0.25f, 0.5f, 0.4375f, 0.5f,
        0.4375f, 0.875f, 0.5625f, 0.875f, 0.4375f, 0.5f, 0.5625f, 0.5f,
        0.5625f, 0.875f, 0.75f, 0.875f, 0.5625f, 0.5f, 0.75f, 0.5f,
        0.75f, 0.875f, 0.875f, 0.875f, 0.75f, 0.5f, 0.875f, 0.5f,
        0.25f, 1f, 0.4375f, 1f, 0.25f, 0.875f, 0.4375f, 0.875f,
        0.25f, 1f, 0.4375f, 1f, 0.25f, 0.875f, 0.4375f, 0.875f
    };

    _creeperTemplate2 = new Object3D(vert, uv2, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate2.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    /// ***BLOCK 3***///
    gen.resetIndexes();

    gen.appendBoxAnySize(1f, 1.5f, 1f, -1f, -1f, -1.5f, vert, ind, uv2, brightness);

    float uv3[] = new float[]{
        0.5f, 0.1875f, 0.625f, 0.1875f, 0.5f, 0.0f, 0.625f, 0.0f,
        0.625f, 0.5f, 0.75f, 0.5f, 0.625f, 0.3125f, 0.75f, 0.3125f,
        0.75f, 0.1875f, 0.875f, 0.1875f, 0.75f, 0.0f, 0.875f, 0.0f,
        0.5f, 0.5f, 0.625f, 0.5f, 0.5f, 0.3125f, 0.625f, 0.3125f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f
    };

    _creeperTemplate3 = new Object3D(vert, uv3, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate3.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    /// ***BLOCK 4***///
    gen.resetIndexes();

    gen.appendBoxAnySize(1f, 1.5f, 1f, 0f, -1f, -1.5f, vert, ind, uv3, brightness);

    float uv4[] = new float[]{
        0.5f, 0.1875f, 0.625f, 0.1875f, 0.5f, 0.0f, 0.625f, 0.0f,
        0.625f, 0.5f, 0.75f, 0.5f, 0.625f, 0.3125f, 0.75f, 0.3125f,
        0.75f, 0.1875f, 0.875f, 0.1875f, 0.75f, 0.0f, 0.875f, 0.0f,
        0.5f, 0.5f, 0.625f, 0.5f, 0.5f, 0.3125f, 0.625f, 0.3125f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f
    };

    _creeperTemplate4 = new Object3D(vert, uv4, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate4.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    ///// ***BLOCK 5***/////
    gen.resetIndexes();

    gen.appendBoxAnySize(1f, 1.5f, 1f, -1f, -1f, 0.5f, vert, ind, uv4, brightness);

    float uv5[] = new float[]{
        0.5f, 0.1875f, 0.625f, 0.1875f, 0.5f, 0.0f, 0.625f, 0.0f,
        0.625f, 0.5f, 0.75f, 0.5f, 0.625f, 0.3125f, 0.75f, 0.3125f,
        0.75f, 0.1875f, 0.875f, 0.1875f, 0.75f, 0.0f, 0.875f, 0.0f,
        0.5f, 0.5f, 0.625f, 0.5f, 0.5f, 0.3125f, 0.625f, 0.3125f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f
    };

    _creeperTemplate5 = new Object3D(vert, uv5, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate5.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    ///// ***BLOCK 6***/////
    gen.resetIndexes();

    gen.appendBoxAnySize(1f, 1.5f, 1f, 0f, -1f, 0.5f, vert, ind, uv5, brightness);

    float uv6[] = new float[]{
        0.5f, 0.1875f, 0.625f, 0.1875f, 0.5f, 0.0f, 0.625f, 0.0f,
        0.625f, 0.5f, 0.75f, 0.5f, 0.625f, 0.3125f, 0.75f, 0.3125f,
        0.75f, 0.1875f, 0.875f, 0.1875f, 0.75f, 0.0f, 0.875f, 0.0f,
        0.5f, 0.5f, 0.625f, 0.5f, 0.5f, 0.3125f, 0.625f, 0.3125f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f,
        0.5f, 0.3125f, 0.75f, 0.3125f, 0.5f, 0.1875f, 0.75f, 0.1875f
    };

    _creeperTemplate6 = new Object3D(vert, uv6, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate6.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    ///// ***BLOCK 7***/////
    gen.resetIndexes();

    // A much smaller box (0.25 on each side); every face of its uv table samples the same 0.0625
    // by 0.0625 corner of the atlas.
    gen.appendBoxAnySize(0.25f, 0.25f, 0.25f, -2f, -27f, 0f, vert, ind, uv6, brightness);

    float uv7[] = new float[]{
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f
    };

    _creeperTemplate7 = new Object3D(vert, uv7, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate7.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    ///// ***BLOCK 8***/////
    gen.resetIndexes();

    gen.appendBoxAnySize(0.25f, 0.25f, 0.25f, 1f, -27f, 0f, vert, ind, uv7, brightness);

    float uv8[] = new float[]{
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f,
        0f, 0.0625f, 0.0625f, 0.0625f, 0f, 0f, 0.0625f, 0f
    };

    _creeperTemplate8 = new Object3D(vert, uv8, ind,
        TextureManager.getInstance().getTextureID("creeper"));
    
    _creeperTemplate8.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    // Every walking creeper is assembled here, once, so borrowing during play allocates no meshes.
    _creepers = new BorrowConatainer[Globals.MAX_CREEPER_COUNT];
    for (int i = 0; i < _creepers.length; i++)
    {
      _creepers[i] = new BorrowConatainer();
      _creepers[i].borrowed = false;
      // The seed argument is not read by the builder, so every pool entry is built the same way.
      _creepers[i].animatedObject = getAnimatedCreeper(1);
    }

    _creepersDeath = new BorrowConatainer[Globals.MAX_CREEPER_COUNT];
    for (int i = 0; i < _creepersDeath.length; i++)
    {
      _creepersDeath[i] = new BorrowConatainer();
      _creepersDeath[i].borrowed = false;
      _creepersDeath[i].animatedObject = getAnimatedCreeperDeath(1);
    }
  }

  /**
   * Hands out the first free walking creeper and marks it borrowed. The object keeps whatever
   * animation state the last returnAnimatedCreeper left it in.
   */
  public IAnimatedObject getAnimatedCreeper()
  {

    for (int i = 0; i < _creepers.length; i++)
    {
      if (!_creepers[i].borrowed)
      {
        _creepers[i].borrowed = true;
        return _creepers[i].animatedObject;
      }
    }
    
    // Every slot is borrowed; callers must handle null. For example, with a pool of 2, a third
    // call returns null until one is returned.
    return null;

  }

  /**
   * Frees the slot holding anObj and resets its animation, turns animation off and clears its
   * rotation, so the next borrower starts from the rest pose with animation disabled.
   */
  public void returnAnimatedCreeper(IAnimatedObject anObj)
  {
    int i;
    for (i = 0; i < _creepers.length; i++)
    {
      // Matches by reference identity; an object that is not from this pool leaves i at the array
      // length, and the method returns without changing anything.
      if (_creepers[i].animatedObject == anObj)
        break;
    }

    if (i >= _creepers.length)
      return;

    _creepers[i].borrowed = false;
    _creepers[i].animatedObject.resetAnimation();
    _creepers[i].animatedObject.setAnimationEnabled(false);
    _creepers[i].animatedObject.resetRotation();
  }
  
  /**
   * Hands out a free death group. Unlike the walking pool, it resets the animation, disables it
   * and clears the rotation at borrow time, so returnAnimatedCreeperDeath only has to clear the
   * flag.
   */
  public IAnimatedObject getAnimatedCreeperDeath()
  {

    for (int i = 0; i < _creepersDeath.length; i++)
    {
      if (!_creepersDeath[i].borrowed)
      {
        _creepersDeath[i].borrowed = true;
        _creepersDeath[i].animatedObject.resetAnimation();
        _creepersDeath[i].animatedObject.setAnimationEnabled(false);
        _creepersDeath[i].animatedObject.resetRotation();
        return _creepersDeath[i].animatedObject;
      }
    }
    
    return null;

  }

  /**
   * Only clears the borrowed flag; the reset happens on the next getAnimatedCreeperDeath.
   */
  public void returnAnimatedCreeperDeath(IAnimatedObject anObj)
  {
    int i;
    for (i = 0; i < _creepersDeath.length; i++)
    {
      if (_creepersDeath[i].animatedObject == anObj)
        break;
    }

    if (i >= _creepersDeath.length)
      return;
    
    _creepersDeath[i].borrowed = false;
    
  }
  
  /**
   * Hands out the first free walking enderman or null when all are borrowed; the animation state
   * left by returnAnimatedEnderman is kept.
   */
  public IAnimatedObject getAnimatedEnderman()
  {
    
    for (int i = 0; i < _endermans.length; i++)
    {
      if (!_endermans[i].borrowed)
      {
        _endermans[i].borrowed = true;
        return _endermans[i].animatedObject;
      }
    }
    
    return null;

  }
  
  /**
   * Finds anObj by reference and frees it, then resets its animation, disables it and clears its
   * rotation; an unknown object changes nothing.
   */
  public void returnAnimatedEnderman(IAnimatedObject anObj)
  {
    int i;
    
    // Bounded by _creepers.length, which equals _endermans.length because both arrays are
    // allocated with Globals.MAX_CREEPER_COUNT.
    for (i = 0; i < _creepers.length; i++)
    {
      if (_endermans[i].animatedObject == anObj)
      {
        _endermans[i].borrowed = false;
        _endermans[i].animatedObject.resetAnimation();
        _endermans[i].animatedObject.setAnimationEnabled(false);
        _endermans[i].animatedObject.resetRotation();
        
        break;
      }
    }
  }
  
  /**
   * Hands out a free enderman death group without resetting it; its reset happens when it is
   * returned.
   */
  public IAnimatedObject getAnimatedEndermanDeath()
  {
    
    for (int i = 0; i < _endermansDeath.length; i++)
    {
      if (!_endermansDeath[i].borrowed)
      {
        _endermansDeath[i].borrowed = true;
        return _endermansDeath[i].animatedObject;
      }
    }
    
    return null;

  }
  
  /**
   * Frees the matching death group and resets it for the next borrower; the loop bound relies on
   * the same equal pool sizes as returnAnimatedEnderman.
   */
  public void returnAnimatedEndermanDeath(IAnimatedObject anObj)
  {
    int i;
    
    for (i = 0; i < _creepers.length; i++)
    {
      if (_endermansDeath[i].animatedObject == anObj)
      {
        _endermansDeath[i].borrowed = false;
        _endermansDeath[i].animatedObject.resetAnimation();
        _endermansDeath[i].animatedObject.setAnimationEnabled(false);
        _endermansDeath[i].animatedObject.resetRotation();
        
        break;
      }
    }
  }

  /**
   * Marks every slot of all four pools free in one pass, for example when a level restarts. No
   * animation is reset here, and objects still held by callers can be handed out again.
   */
  public void resetBorrowedObjects()
  {
    for (int i = 0; i < _creepers.length; i++)
    {
      _creepers[i].borrowed = false;
    }
    
    for (int i = 0; i < _creepersDeath.length; i++)
    {
      _creepersDeath[i].borrowed = false;
    }
    
    for (int i = 0; i < _endermans.length; i++)
    {
      _endermans[i].borrowed = false;
    }
    
    for (int i = 0; i < _endermansDeath.length; i++)
    {
      _endermansDeath[i].borrowed = false;
    }
    
  }
  
  /**
   * Clones the eight creeper parts, sets pivots on four of them, and gives those four their own
   * swing sequences. The parts are grouped under an empty root so they move together.
   */
  private SimpleAnimatedGroup getAnimatedCreeper(int seed)
  {
    Object3D body1 = _creeperTemplate1.cloneObject();
    Object3D body2 = _creeperTemplate2.cloneObject();
    Object3D rightLeg1 = _creeperTemplate3.cloneObject();
    Object3D rightLeg2 = _creeperTemplate4.cloneObject();
    Object3D rightLeg3 = _creeperTemplate5.cloneObject();
    Object3D rightLeg4 = _creeperTemplate6.cloneObject();
    Object3D rightLeg5 = _creeperTemplate7.cloneObject();
    Object3D rightLeg6 = _creeperTemplate8.cloneObject();

    
    body1.setShader(_flatShader);
    body2.setShader(_flatShader);
    rightLeg1.setShader(_flatShader);
    rightLeg2.setShader(_flatShader);
    rightLeg3.setShader(_flatShader);
    rightLeg4.setShader(_flatShader);
    rightLeg5.setShader(_flatShader);
    rightLeg6.setShader(_flatShader);

    
    // An empty Object3D used only as the parent; children inherit its transformations, so moving
    // the root moves the whole creeper.
    Object3D dummy = new Object3D(1);
    SimpleVector sv;

    // jPCT's build computes a default rotation pivot, so each custom pivot is set after build or
    // the build would replace it.
    rightLeg1.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = -0.5f;
    rightLeg1.setRotationPivot(sv);
    
    rightLeg2.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = -0.5f;
    rightLeg2.setRotationPivot(sv);

    rightLeg3.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = 0f;
    rightLeg3.setRotationPivot(sv);
    rightLeg4.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = 0f;

    rightLeg4.setRotationPivot(sv);

    // Swing sequence for rightLeg1: 0, then -0.35 at 250 ms, 0.35 at 750 ms and back to 0 at 1000
    // ms. At 500 ms linear interpolation between -0.35 and 0.35 gives 0.
    AnimationSequence sq = new AnimationSequence();
    
    KeyFrame key0 = new KeyFrame();
    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key0.timestamp = 0;
    key0.values = new float[]{0, 1, 0, 0}; 
    sq.addRotationKeyFrame(key0);
    
    
        KeyFrame key1 = new KeyFrame();
        key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key1.timestamp = 250;
        key1.values = new float[]{-0.35f, 1, 0, 0};
        sq.addRotationKeyFrame(key1);
        
        
        KeyFrame key2 = new KeyFrame();
        key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key2.timestamp = 750;
        key2.values = new float[]{0.35f, 1, 0, 0};
        sq.addRotationKeyFrame(key2);
        
        KeyFrame key3 = new KeyFrame();
        key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key3.timestamp = 1000;
        key3.values = new float[]{0f, 1, 0, 0};
        sq.addRotationKeyFrame(key3);

    AnimatedPropertiesObject anim_rightLeg1 = new AnimatedPropertiesObject(rightLeg1);
    anim_rightLeg1.addSequence(sq);
    
    // rightLeg2 gets the mirror of rightLeg1 (0.35 at 250 ms, -0.35 at 750 ms), so the two swing
    // in opposite directions.
    sq = new AnimationSequence();
    
        key0 = new KeyFrame();
        key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
        key0.timestamp = 0;
        key0.values = new float[]{0, 1, 0, 0};
        sq.addRotationKeyFrame(key0);
        
        
            key1 = new KeyFrame();
            key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
            key1.timestamp = 250;
            key1.values = new float[]{0.35f, 1, 0, 0};
            sq.addRotationKeyFrame(key1);
            
            
            key2 = new KeyFrame();
            key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
            key2.timestamp = 750;
            key2.values = new float[]{-0.35f, 1, 0, 0};
            sq.addRotationKeyFrame(key2);
            
            key3 = new KeyFrame();
            key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
            key3.timestamp = 1000;
            key3.values = new float[]{0f, 1, 0, 0};
            sq.addRotationKeyFrame(key3);
    
    AnimatedPropertiesObject anim_rightLeg2 = new AnimatedPropertiesObject(rightLeg2);
    anim_rightLeg2.addSequence(sq);
        
    // This sequence repeats rightLeg1's values and is given to rightLeg4, so rightLeg1 and
    // rightLeg4 swing together while rightLeg2 and rightLeg3 swing against them.
    sq = new AnimationSequence();
         
            key0 = new KeyFrame();
            key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
            key0.timestamp = 0;
            key0.values = new float[]{0, 1, 0, 0};
            sq.addRotationKeyFrame(key0);
            
            
                key1 = new KeyFrame();
                key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                key1.timestamp = 250;
                key1.values = new float[]{-0.35f, 1, 0, 0};
                sq.addRotationKeyFrame(key1);
                
                
                key2 = new KeyFrame();
                key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                key2.timestamp = 750;
                key2.values = new float[]{0.35f, 1, 0, 0};
                sq.addRotationKeyFrame(key2);
                
                key3 = new KeyFrame();
                key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                key3.timestamp = 1000;
                key3.values = new float[]{0f, 1, 0, 0};
                sq.addRotationKeyFrame(key3);
        
    AnimatedPropertiesObject anim_rightLeg4 = new AnimatedPropertiesObject(rightLeg4);
    anim_rightLeg4.addSequence(sq);
            
                
    sq = new AnimationSequence();
                 
                    key0 = new KeyFrame();
                    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
                    key0.timestamp = 0;
                    key0.values = new float[]{0, 1, 0, 0};
                    sq.addRotationKeyFrame(key0);
                    
                    
                        key1 = new KeyFrame();
                        key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                        key1.timestamp = 250;
                        key1.values = new float[]{0.35f, 1, 0, 0};
                        sq.addRotationKeyFrame(key1);
                        
                        
                        key2 = new KeyFrame();
                        key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                        key2.timestamp = 750;
                        key2.values = new float[]{-0.35f, 1, 0, 0};
                        sq.addRotationKeyFrame(key2);
                        
                        key3 = new KeyFrame();
                        key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
                        key3.timestamp = 1000;
                        key3.values = new float[]{0f, 1, 0, 0};
                        sq.addRotationKeyFrame(key3);
                
    AnimatedPropertiesObject anim_rightLeg3 = new AnimatedPropertiesObject(rightLeg3);
    anim_rightLeg3.addSequence(sq);

    // All eight parts hang under the same root; which ones move is set separately on the group
    // below.
    dummy.addChild(body1);
    dummy.addChild(body2);
    
    dummy.addChild(rightLeg1);
    dummy.addChild(rightLeg2);
    
    dummy.addChild(rightLeg3);
    dummy.addChild(rightLeg4);
    
    dummy.addChild(rightLeg5);
    dummy.addChild(rightLeg6);

    
    // The group takes the root and knows which parts are driven by sequences and which only follow
    // the root; the two body boxes, rightLeg5 and rightLeg6 only follow.
    SimpleAnimatedGroup anGroup = new SimpleAnimatedGroup();
    anGroup.setRoot(dummy);
    
    anGroup.addNonAnimatedElement(body1);
    anGroup.addNonAnimatedElement(body2);
    

    anGroup.addNonAnimatedElement(rightLeg5);
    anGroup.addNonAnimatedElement(rightLeg6);
    
    anGroup.addAnimatedElement(anim_rightLeg1);
    anGroup.addAnimatedElement(anim_rightLeg3);
    anGroup.addAnimatedElement(anim_rightLeg2);
    anGroup.addAnimatedElement(anim_rightLeg4);
    
    return anGroup;
    
  }
  
  /**
   * Builds the same eight-part creeper as getAnimatedCreeper, but every part, the bodies included,
   * runs one shrink sequence instead of the swing.
   */
  private SimpleAnimatedGroup getAnimatedCreeperDeath(int seed)
  {
    Object3D body1 = _creeperTemplate1.cloneObject();
    Object3D body2 = _creeperTemplate2.cloneObject();
    Object3D rightLeg1 = _creeperTemplate3.cloneObject();
    Object3D rightLeg2 = _creeperTemplate4.cloneObject();
    Object3D rightLeg3 = _creeperTemplate5.cloneObject();
    Object3D rightLeg4 = _creeperTemplate6.cloneObject();
    Object3D rightLeg5 = _creeperTemplate7.cloneObject();
    Object3D rightLeg6 = _creeperTemplate8.cloneObject();

    
    body1.setShader(_flatShader);
    body2.setShader(_flatShader);
    rightLeg1.setShader(_flatShader);
    rightLeg2.setShader(_flatShader);
    rightLeg3.setShader(_flatShader);
    rightLeg4.setShader(_flatShader);
    rightLeg5.setShader(_flatShader);
    rightLeg6.setShader(_flatShader);

    
    Object3D dummy = new Object3D(1);
    SimpleVector sv;

    rightLeg1.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = -0.5f;
    rightLeg1.setRotationPivot(sv);
    
    rightLeg2.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = -0.5f;
    rightLeg2.setRotationPivot(sv);

    rightLeg3.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = 0f;
    rightLeg3.setRotationPivot(sv);
    rightLeg4.build();
    sv = new SimpleVector();
    sv.x = 0f;
    sv.y = -1.5f;
    sv.z = 0f;

    rightLeg4.setRotationPivot(sv);

    // Scale goes from 1 on all three axes at 0 ms to 0.1 at 400 ms; the sequence does not loop.
    AnimationSequence sq = new AnimationSequence();
    
    KeyFrame key0 = new KeyFrame();
    
    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key0.timestamp = 0;
    key0.values = new float[]{1f, 1f, 1f};
    
    sq.addScaleKeyFrame(key0);
    
    KeyFrame key1 = new KeyFrame();
    
    // DECEL interpolation on the 400 ms key shapes the shrink from 1 to 0.1 instead of a straight
    // line.
    key1.interpolationType = KeyFrame.INTERPOLATION_DECEL;
    key1.timestamp = 400;
    key1.values = new float[]{0.1f, 0.1f, 0.1f};
    
    sq.addScaleKeyFrame(key1);

    // One sequence instance is passed to all eight wrappers, so every part of a group follows the
    // same keys.
    AnimatedPropertiesObject anim_rightLeg1 = new AnimatedPropertiesObject(rightLeg1);
    anim_rightLeg1.addSequence(sq);

    AnimatedPropertiesObject anim_rightLeg2 = new AnimatedPropertiesObject(rightLeg2);
    anim_rightLeg2.addSequence(sq);

    AnimatedPropertiesObject anim_rightLeg4 = new AnimatedPropertiesObject(rightLeg4);
    anim_rightLeg4.addSequence(sq);

    AnimatedPropertiesObject anim_rightLeg3 = new AnimatedPropertiesObject(rightLeg3);
    anim_rightLeg3.addSequence(sq);

    AnimatedPropertiesObject anim_body1 = new AnimatedPropertiesObject(body1);
    anim_body1.addSequence(sq);

    AnimatedPropertiesObject anim_body2 = new AnimatedPropertiesObject(body2);
    anim_body2.addSequence(sq);
    
    AnimatedPropertiesObject anim_rightLeg5 = new AnimatedPropertiesObject(rightLeg5);
    anim_rightLeg5.addSequence(sq);
        
    AnimatedPropertiesObject anim_rightLeg6 = new AnimatedPropertiesObject(rightLeg6);
    anim_rightLeg6.addSequence(sq);
                
    dummy.addChild(body1);
    dummy.addChild(body2);
    dummy.addChild(rightLeg1);
    dummy.addChild(rightLeg2);
    dummy.addChild(rightLeg3);
    dummy.addChild(rightLeg4);
    dummy.addChild(rightLeg5);
    dummy.addChild(rightLeg6);

    
    SimpleAnimatedGroup anGroup = new SimpleAnimatedGroup();
    anGroup.setRoot(dummy);
    
    anGroup.addAnimatedElement(anim_body1);
    anGroup.addAnimatedElement(anim_body2);
    
    anGroup.addAnimatedElement(anim_rightLeg5);
    anGroup.addAnimatedElement(anim_rightLeg6);
    
    anGroup.addAnimatedElement(anim_rightLeg1);
    anGroup.addAnimatedElement(anim_rightLeg3);
    
    anGroup.addAnimatedElement(anim_rightLeg2);
    
    anGroup.addAnimatedElement(anim_rightLeg4);
    
    return anGroup;
    
  }
  
  /**
   * Builds the eight enderman part templates, then one walking group per pool slot. As in
   * createCreeper, the box arrays are reused and each template is built from them before the next
   * append.
   */
  private void createEnderman()
  {

    BoxGenerator gen = new BoxGenerator();

    // Sized by the creeper limit, so the enderman and creeper pools always hold the same number of
    // groups.
    _endermans = new BorrowConatainer[Globals.MAX_CREEPER_COUNT];
    
    float vert[] = new float[72];
    int ind[] = new int[36];
    float texCoor[] = new float[72];

    float brightness[] = new float[24];

    // ***BLOCK 1***//
    gen.appendBoxAnySize(2f, 2f, 2f, -0.5f, -5.5f, -0.5f, vert, ind, texCoor, brightness);

    float uv1[] = new float[]{
        0.0f, 0.5f, 0.5f, 0.5f, 0f, 0.0f, 0.5f, 0.0f,
        0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0f, 1.0f, 0f,
        0f, 1f, 0.5f, 1f, 0f, 0.5f, 0.5f, 0.5f,
        0.5f, 0.5f, 1.0f, 0.5f, 0.5f, 0f, 1.0f, 0f,
        0.5f, 1f, 1f, 1f, 0.5f, 0.5f, 1f, 0.5f,
        0.5f, 1f, 1f, 1f, 0.5f, 0.5f, 1f, 0.5f};

    // The first box takes "enderman_head"; every other part uses "enderman_body".
    _endermanTemplate1 = new Object3D(vert, uv1, ind,
        TextureManager.getInstance().getTextureID("enderman_head"));
    
    _endermanTemplate1.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate1.setShader(_flatShader);
    
    // ***BLOCK 2***//
    
    gen.resetIndexes();

    gen.appendBoxAnySize(2f, 3f, 1f, -0.5f, -3f, -0.5f, vert, ind, uv1, brightness);

    float uv2[] = new float[]{
        0.00f, 0.5f, 0.25f, 0.5f, 0f, 0.0f, 0.25f, 0.0f,
        0.25f, 0.5f, 0.5f, 0.5f, 0.25f, 0f, 0.5f, 0f,
        0.5f, 0.5f, 0.75f, 0.5f, 0.5f, 0f, 0.75f, 0f,
        0.75f, 0.5f, 1.0f, 0.5f, 0.75f, 0.0f, 1.0f, 0.0f,
        0.00f, 0.25f, 0.25f, 0.25f, 0f, 0f, 0.25f, 0f,
        0.00f, 0.25f, 0.25f, 0.25f, 0f, 0f, 0.25f, 0f};

    _endermanTemplate2 = new Object3D(vert, uv2, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate2.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate2.setShader(_flatShader);
    
    // ***BLOCK 3***//
    
    gen.resetIndexes();

    // Blocks 3 to 6 are tall 0.5 by 6 by 0.5 boxes; blocks 3 and 4 map each face to the 0 to 0.25
    // strip of "enderman_body", blocks 5 and 6 to the 0.75 to 1 strip.
    gen.appendBoxAnySize(0.5f, 6f, 0.5f, -2f, -1f, -0.5f, vert, ind, uv2, brightness);

    float uv3[] = new float[]{
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f};

    _endermanTemplate3 = new Object3D(vert, uv3, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate3.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate3.setShader(_flatShader);
    
    // ***BLOCK 4***//
    
    gen.resetIndexes();

    gen.appendBoxAnySize(0.5f, 6f, 0.5f, 1f, -1f, -0.5f, vert, ind, uv3, brightness);

    float uv4[] = new float[]{
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f,
        0.00f, 1f, 0.25f, 1f, 0f, 0.0f, 0.25f, 0.0f};

    _endermanTemplate4 = new Object3D(vert, uv4, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate4.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate4.setShader(_flatShader);
    
    // ***BLOCK 5***//
    
    gen.resetIndexes();

    gen.appendBoxAnySize(0.5f, 6f, 0.5f, -3f, -1.5f, -0.5f, vert, ind, uv4, brightness);

    float uv5[] = new float[]{
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f};

    _endermanTemplate5 = new Object3D(vert, uv5, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate5.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate5.setShader(_flatShader);
    
    // ***BLOCK 6***//
    
    gen.resetIndexes();

    gen.appendBoxAnySize(0.5f, 6f, 0.5f, 2f, -1.5f, -0.5f, vert, ind, uv5, brightness);

    float uv6[] = new float[]{
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 1f, 1.00f, 1f, 0.75f, 0.0f, 1.00f, 0.0f};

    _endermanTemplate6 = new Object3D(vert, uv6, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate6.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate6.setShader(_flatShader);
    
    // ***BLOCK 7***//
    
    gen.resetIndexes();

    // Blocks 7 and 8 are small 0.25 by 1 by 0.5 boxes mapped to the upper-right quarter region (u
    // 0.75 to 1, v 0 to 0.25).
    gen.appendBoxAnySize(0.25f, 1f, 0.5f, -5f, -10.5f, -0.5f, vert, ind, uv6, brightness);

    float uv7[] = new float[]{
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f};

    _endermanTemplate7= new Object3D(vert, uv7, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate7.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate7.setShader(_flatShader);
    
    // ***BLOCK 8***//
    
    gen.resetIndexes();

    gen.appendBoxAnySize(0.25f, 1f, 0.5f, 4f, -10.5f, -0.5f, vert, ind, uv7, brightness);

    float uv8[] = new float[]{
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f,
        0.75f, 0.25f, 1.00f, 0.25f, 0.75f, 0.0f, 1.00f, 0.0f};

    _endermanTemplate8= new Object3D(vert, uv8, ind,
        TextureManager.getInstance().getTextureID("enderman_body"));
    
    _endermanTemplate8.getMesh().addVertexAttributes(
        new VertexAttributes("faceBrightness", brightness, 1));

    _endermanTemplate8.setShader(_flatShader);
    
    
    // The two walk sequences are built once and shared by every pool entry; sqA drives rightLeg1
    // and sqB drives rightLeg2.
    AnimationSequence sqA = new AnimationSequence();
    AnimationSequence sqB = new AnimationSequence();
    
    createEndermanWalkSequences(sqA, sqB);
    
    // The loop bound is the pool length from Globals.MAX_CREEPER_COUNT; each pass clones all eight
    // parts so no Object3D is shared between groups.
    for (int i = 0; i < _endermans.length; i++)
    {
      Object3D body1 = _endermanTemplate1.cloneObject();
      Object3D body2 = _endermanTemplate2.cloneObject();
      Object3D rightLeg1 = _endermanTemplate3.cloneObject();
      Object3D rightLeg2 = _endermanTemplate4.cloneObject();
      Object3D rightLeg3 = _endermanTemplate5.cloneObject();
      Object3D rightLeg4 = _endermanTemplate6.cloneObject();
      Object3D rightLeg5 = _endermanTemplate7.cloneObject();
      Object3D rightLeg6 = _endermanTemplate8.cloneObject();

      
      body1.setShader(_flatShader);
      body2.setShader(_flatShader);
      rightLeg1.setShader(_flatShader);
      rightLeg2.setShader(_flatShader);
      rightLeg3.setShader(_flatShader);
      rightLeg4.setShader(_flatShader);
      rightLeg5.setShader(_flatShader);
      rightLeg6.setShader(_flatShader);

      
      Object3D dummy = new Object3D(1);

      dummy.addChild(body1);
      dummy.addChild(body2);
      dummy.addChild(rightLeg1);
      dummy.addChild(rightLeg2);
      dummy.addChild(rightLeg3);
      dummy.addChild(rightLeg4);
      dummy.addChild(rightLeg5);
      dummy.addChild(rightLeg6);
      
      // rightLeg3 and rightLeg4 get a pivot at y = -9 and a fixed 0.3 turn around X; they are
      // added as non-animated elements, so that pose stays unchanged.
      rightLeg3.build();
      rightLeg4.build();
      rightLeg3.setRotationPivot(new SimpleVector(0, -9,0));
      rightLeg4.setRotationPivot(new SimpleVector(0, -9, 0));
      rightLeg3.rotateX(0.3f);
      rightLeg4.rotateX(0.3f);
      
      // As with the creeper parts, the pivots at y = -6 are set after build so that build does not
      // replace them.
      rightLeg1.build();
      rightLeg2.build();
      rightLeg1.setRotationPivot(new SimpleVector(0, -6, 0));
      rightLeg2.setRotationPivot(new SimpleVector(0, -6, 0));
      
      AnimatedPropertiesObject anim_rightLeg1 = new AnimatedPropertiesObject(rightLeg1);
      anim_rightLeg1.addSequence(sqA);
      
      AnimatedPropertiesObject anim_rightLeg2 = new AnimatedPropertiesObject(rightLeg2);
      anim_rightLeg2.addSequence(sqB);
      
      SimpleAnimatedGroup anGroup = new SimpleAnimatedGroup();
      anGroup.setRoot(dummy);
      
      anGroup.addAnimatedElement(anim_rightLeg1);
      anGroup.addAnimatedElement(anim_rightLeg2);
      
      anGroup.addNonAnimatedElement(body1);
      anGroup.addNonAnimatedElement(body2);
      
      anGroup.addNonAnimatedElement(rightLeg3);
      anGroup.addNonAnimatedElement(rightLeg4);

      anGroup.addNonAnimatedElement(rightLeg6);
      anGroup.addNonAnimatedElement(rightLeg5);
      
      _endermans[i] = new BorrowConatainer();
      _endermans[i].borrowed = false;
      _endermans[i].animatedObject = anGroup;
    }
  }
  
  /**
   * Fills sqA and sqB with mirrored swings over a 2000 ms cycle, twice the creeper's 1000 ms. sqA
   * runs 0, -0.35 at 500 ms, 0.35 at 1500 ms and 0 at 2000 ms; at 1000 ms it sits halfway between
   * -0.35 and 0.35, which is 0.
   */
  private void createEndermanWalkSequences(AnimationSequence sqA, AnimationSequence sqB)
  {
    KeyFrame key0 = new KeyFrame();
    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key0.timestamp = 0;
    key0.values = new float[]{0, 1, 0, 0}; 
    sqA.addRotationKeyFrame(key0);
    
    
        KeyFrame key1 = new KeyFrame();
        key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key1.timestamp = 500;
        key1.values = new float[]{-0.35f, 1, 0, 0};
        sqA.addRotationKeyFrame(key1);
        
        
        KeyFrame key2 = new KeyFrame();
        key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key2.timestamp = 1500;
        key2.values = new float[]{0.35f, 1, 0, 0};
        sqA.addRotationKeyFrame(key2);
        
        KeyFrame key3 = new KeyFrame();
        key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key3.timestamp = 2000;
        key3.values = new float[]{0f, 1, 0, 0};
        sqA.addRotationKeyFrame(key3);

    // sqB repeats the same timestamps with the signs swapped (0.35 at 500 ms, -0.35 at 1500 ms),
    // so the two parts always move in opposite directions.
    key0 = new KeyFrame();
    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key0.timestamp = 0;
    key0.values = new float[]{0, 1, 0, 0}; 
    sqB.addRotationKeyFrame(key0);
    
    
        key1 = new KeyFrame();
        key1.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key1.timestamp = 500;
        key1.values = new float[]{0.35f, 1, 0, 0};
        sqB.addRotationKeyFrame(key1);
        
        
        key2 = new KeyFrame();
        key2.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key2.timestamp = 1500;
        key2.values = new float[]{-0.35f, 1, 0, 0};
        sqB.addRotationKeyFrame(key2);
        
        key3 = new KeyFrame();
        key3.interpolationType = KeyFrame.INTERPOLATION_LINEAR;
        key3.timestamp = 2000;
        key3.values = new float[]{0f, 1, 0, 0};
        sqB.addRotationKeyFrame(key3);              
  }
  
  /**
   * Builds one death group per pool slot: the same eight-part enderman with the same fixed pivots
   * and tilt, but with every part running one shared shrink from scale 1 to 0.1 over 400 ms.
   */
  private void createEndermanDeath()
  {
    _endermansDeath = new BorrowConatainer[Globals.MAX_CREEPER_COUNT];
    
    AnimationSequence sq = new AnimationSequence();
    
    KeyFrame key0 = new KeyFrame();
    
    key0.interpolationType = KeyFrame.INTERPOLATION_NONE;
    key0.timestamp = 0;
    key0.values = new float[]{1f, 1f, 1f};
    
    sq.addScaleKeyFrame(key0);
    
    KeyFrame key1 = new KeyFrame();
    
    key1.interpolationType = KeyFrame.INTERPOLATION_DECEL;
    key1.timestamp = 400;
    key1.values = new float[]{0.1f, 0.1f, 0.1f};
    
    sq.addScaleKeyFrame(key1);
    
    // The loop bound comes from _endermans, so createEnderman must have allocated that array
    // first; its length equals _endermansDeath.length.
    for (int i = 0; i < _endermans.length; i++)
    {
      Object3D body1 = _endermanTemplate1.cloneObject();
      Object3D body2 = _endermanTemplate2.cloneObject();
      Object3D rightLeg1 = _endermanTemplate3.cloneObject();
      Object3D rightLeg2 = _endermanTemplate4.cloneObject();
      Object3D rightLeg3 = _endermanTemplate5.cloneObject();
      Object3D rightLeg4 = _endermanTemplate6.cloneObject();
      Object3D rightLeg5 = _endermanTemplate7.cloneObject();
      Object3D rightLeg6 = _endermanTemplate8.cloneObject();

      
      body1.setShader(_flatShader);
      body2.setShader(_flatShader);
      rightLeg1.setShader(_flatShader);
      rightLeg2.setShader(_flatShader);
      rightLeg3.setShader(_flatShader);
      rightLeg4.setShader(_flatShader);
      rightLeg5.setShader(_flatShader);
      rightLeg6.setShader(_flatShader);

      
      Object3D dummy = new Object3D(1);

      dummy.addChild(body1);
      dummy.addChild(body2);
      dummy.addChild(rightLeg1);
      dummy.addChild(rightLeg2);
      dummy.addChild(rightLeg3);
      dummy.addChild(rightLeg4);
      dummy.addChild(rightLeg5);
      dummy.addChild(rightLeg6);
      
      rightLeg3.build();
      rightLeg4.build();
      rightLeg3.setRotationPivot(new SimpleVector(0, -9, 0));
      rightLeg4.setRotationPivot(new SimpleVector(0, -9, 0));
      rightLeg3.rotateX(0.3f);
      rightLeg4.rotateX(0.3f);
      
      rightLeg1.build();
      rightLeg2.build();
      rightLeg1.setRotationPivot(new SimpleVector(0, -6, 0));
      rightLeg2.setRotationPivot(new SimpleVector(0, -6, 0));
      
      AnimatedPropertiesObject anim_rightLeg1 = new AnimatedPropertiesObject(rightLeg1);
      anim_rightLeg1.addSequence(sq);

      AnimatedPropertiesObject anim_rightLeg2 = new AnimatedPropertiesObject(rightLeg2);
      anim_rightLeg2.addSequence(sq);

      AnimatedPropertiesObject anim_body1 = new AnimatedPropertiesObject(body1);
      anim_body1.addSequence(sq);

      AnimatedPropertiesObject anim_body2 = new AnimatedPropertiesObject(body2);
      anim_body2.addSequence(sq);
      
      // rightLeg3 to rightLeg6 are wrapped under the local names anim_hands and anim_headSq; the
      // names differ, but they wrap the same parts as in the walking group.
      AnimatedPropertiesObject anim_hands1 = new AnimatedPropertiesObject(rightLeg3);
      anim_hands1.addSequence(sq);
          
      AnimatedPropertiesObject anim_hands2 = new AnimatedPropertiesObject(rightLeg4);
      anim_hands2.addSequence(sq);
      
      AnimatedPropertiesObject anim_headSq1 = new AnimatedPropertiesObject(rightLeg6);
      anim_headSq1.addSequence(sq);
          
      AnimatedPropertiesObject anim_headSq2 = new AnimatedPropertiesObject(rightLeg5);
      anim_headSq2.addSequence(sq);
      
      SimpleAnimatedGroup anGroup = new SimpleAnimatedGroup();
      anGroup.setRoot(dummy);
      
      anGroup.addAnimatedElement(anim_rightLeg1);
      anGroup.addAnimatedElement(anim_rightLeg2);
      anGroup.addAnimatedElement(anim_body1);
      anGroup.addAnimatedElement(anim_body2);
      anGroup.addAnimatedElement(anim_hands1);
      anGroup.addAnimatedElement(anim_hands2);
      anGroup.addAnimatedElement(anim_headSq1);
      anGroup.addAnimatedElement(anim_headSq2);

      _endermansDeath[i] = new BorrowConatainer();
      _endermansDeath[i].borrowed = false;
      _endermansDeath[i].animatedObject = anGroup;      
    }
  }

  /**
   * Picks one resource from Globals.GRASS_TEXTURES at random and replaces the texture registered
   * as "grass", so every object that refers to that name shows the new image.
   */
  public void loadRandomGrass()
  {
    // Seeded from elapsedRealtime, so each call with a different clock reading gives a different
    // sequence; two calls in the same millisecond pick the same index.
    Random rand = new Random(SystemClock.elapsedRealtime());

    TextureManager tMan = TextureManager.getInstance();


    // nextInt returns 0 to length - 1; for example, with 4 grass resources the index is 0, 1, 2 or
    // 3. An empty GRASS_TEXTURES array makes nextInt(0) throw IllegalArgumentException.
    int randID = rand.nextInt(Globals.GRASS_TEXTURES.length);


    Bitmap bt = getRawBitmapFromRes(Globals.GRASS_TEXTURES[randID]);
    Texture tex = new Texture(bt, true);
    tex.setFiltering(false);
    // Replaces the existing "grass" entry; loadTextures has already registered that name.
    tMan.replaceTexture("grass", tex);

  }
  
}
