/*
 * Animates a burst of flat textured sprites flying outward from one point. The constructor builds
 * a billboarded quad and clones it once per particle as children of that template. prepareData
 * gives each particle a random direction, speed and lifetime, and reset puts every particle back
 * at the origin with start transparency and scale. Each animate call advances a shared clock,
 * moves live particles along straight lines, interpolates their scale and transparency, and copies
 * the results to the jPCT objects. Once the clock passes the maximum lifetime, the emitter hides
 * its particles, stops and notifies its receiver.
 */
package com.zr.graphics.animation;

import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Random;

public class ExplosionParticleEmiter  implements IAnimatedObject
{
	/**
	 * Notified when the emitter finishes; it is set through setAnimEventReceiver and is not copied
	 * by referenceCopy.
	 */
	private IAnimationEventReceiver _animEventReceiver;
	private int _id;
	/**
	 * Template quad that every particle is cloned from. The clones are its children, so moving it
	 * with setPosition moves the whole burst, while addToWorld hides the template itself.
	 */
	private Object3D _particleGraphic;
	private Particle[] _particles;
	private int _currentTime = 0;
	private float _startTransparency = 16;
	private float _endTransparency = 0;
	private float _startScale = 3;
	private float _endScale = 0.2f;
	public boolean _hasScale = true;
	public boolean _hasRotation = false;
	private int _minLifetime = 500;
    private int _maxLifetime = 1500;
    public float _minSpeed = 0.0007f;
    public float _maxSpeed = 0.007f;
    /**
     * Directions come from a horizontal angle in [0, 2π) and a vertical angle in
     * [_verticalAngleFrom, _verticalAngleTo). With these defaults, the y component of every
     * direction lies between -1 and 0.
     */
    private float _maxHorizontalAngle = (float) Math.PI * 2;
    private float _verticalAngleFrom = -(float) Math.PI;
    private float _verticalAngleTo = 0;
    private float _minRotationSpeed = 0.1f;
    private float _maxRotationSpeed = 1;
    private float _baseElementSize;
	private boolean _isAnimationEnabled;
	private int _textureId;
	private boolean _isVisible;
	private boolean _isOnScene;
	
	/**
	 * The template is built first, since each particle's object is a clone of it. prepareData must
	 * run before animation; otherwise every maxLifetime stays 0 and particles die on the first
	 * frame with a positive delta.
	 */
	public ExplosionParticleEmiter(int particlesCount, float elementBaseSize, int textureId)
	{
		// Size and texture are stored before createParticleGraphics, which reads both.
		_baseElementSize = elementBaseSize;
		_textureId = textureId;
		_isAnimationEnabled = true;
		_isVisible = true;
		_isOnScene = false;
		
		createParticleGraphics();
		
		_particles = new Particle[particlesCount];
		for(int i = 0; i < _particles.length; i++)
		{
			_particles[i] = new Particle();
			_particles[i]._object = _particleGraphic.cloneObject();
			_particles[i]._object.build();
			_particleGraphic.addChild(_particles[i]._object);
		}
		
		_isAnimationEnabled = true;
	}
	
	private void createParticleGraphics()
	{
		// Centres a square of side _baseElementSize on the origin: a size of 2 gives corners at -1
		// and 1 in x and y, with z at 0.
		float minGeometry = -_baseElementSize / 2.0f;
		float maxGeometry = -minGeometry;
		float [] verticles = 
		{
			minGeometry, minGeometry, 0,
			minGeometry, maxGeometry, 0,
			maxGeometry, maxGeometry, 0,
			maxGeometry, minGeometry, 0
		};
		
		float [] textureCoordinates =
		{
			0, 0,
			0, 1,
			1, 1,
			1, 0
		};
		
		int [] faceVerticles = 
		{
			0, 1, 2,
			0, 2, 3
		};
		
		_particleGraphic = new Object3D(verticles, textureCoordinates, faceVerticles, _textureId);
		// Culling is off so both sides are drawn, and billboarding turns the quad toward the
		// camera, so the flat sprite looks the same from any angle.
		_particleGraphic.setCulling(false);
		_particleGraphic.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		_particleGraphic.setBillboarding(true);
		_particleGraphic.setTransparencyMode(0);
		_particleGraphic.build();
	}
	
	public void setStartTransparency(float t)
	{
		_startTransparency = t;
	}
	
	public void setEndTransparency(float t)
	{
		_endTransparency = t;
	}
	
	public float getMinRotationSpeed()
	{
		return _minRotationSpeed;
	}
	
	public float getMaxRotationSpeed()
	{
		return _maxRotationSpeed;
	}
	
	public void setRotationSpeedRange(float min, float max)
	{
		_minRotationSpeed = min;
		_maxRotationSpeed = max;
	}
	
	public void setLifetimeRange(int min, int max)
	{
		_minLifetime = min;
		_maxLifetime = max;
	}
	
	public int getMinLifetime()
	{
		return _minLifetime;
	}
	
	public int getMaxLifetime()
	{
		return _maxLifetime;
	}
	
	public void setSpeedRange(float min, float max)
	{
		_minSpeed = min;
		_maxSpeed = max;
	}
	
	public void setScaleRange(float min, float max)
	{
		_startScale = min;
		_endScale = max;
	}
	
	public int getTotalPlayTime()
	{
		return _currentTime;
	}
	
	/**
	 * Restores every particle to its start state and shows it again. The random directions, speeds
	 * and lifetimes are kept, so a replay repeats the last burst unless prepareData is called
	 * again.
	 */
	public void reset()
	{
		_currentTime = 0;
		_isAnimationEnabled = true;
		for (Particle particle : _particles) 
		{
			particle.currentTransparency = _startTransparency;
			particle.currentLifetime = 0;
			particle.currentPosition.set(0, 0, 0);
			if(_hasScale)
			{
				particle.currentScale = _startScale;
			}
			particle.isDeath = false;
			particle.rotationAngle = 0;
			particle._object.setVisibility(true);
		}
	}
	
	/**
	 * Draws a new random direction, speed and lifetime for each particle, then derives
	 * per-millisecond rates for transparency and scale from that lifetime.
	 */
	public void prepareData()
	{
		Random rand = new Random();
		for (Particle particle : _particles) 
		{
			float horizontAngle = _maxHorizontalAngle * rand.nextFloat();
			float verticAngle = _verticalAngleFrom + (_verticalAngleTo - _verticalAngleFrom) * rand.nextFloat();
			
			// Converts spherical angles to a unit vector; for example, a vertical angle of -π/2
			// gives (0, -1, 0) whatever the horizontal angle.
			float elementLength = (float)Math.cos(verticAngle);
			particle.moveDirection.y = (float)Math.sin(verticAngle);
			particle.moveDirection.x = (float)(elementLength * Math.sin(horizontAngle));
			particle.moveDirection.z = (float)(elementLength * Math.cos(horizontAngle));
			
			particle.speed = _minSpeed + (_maxSpeed - _minSpeed) * rand.nextFloat(); 
			// Random.nextInt needs a positive bound, so _maxLifetime must exceed _minLifetime;
			// with 500 and 1500, the lifetime falls in 500 to 1499 ms.
			particle.maxLifetime = _minLifetime + rand.nextInt(_maxLifetime - _minLifetime);
			
			if(_hasRotation)
			{
				horizontAngle = rand.nextFloat() * (float)Math.PI * 2;
				verticAngle = rand.nextFloat() * (float)Math.PI;
				
				elementLength = (float)Math.cos(verticAngle);
				particle.rotationAxis.y = (float)Math.sin(verticAngle);
				particle.rotationAxis.x = (float)(elementLength * Math.sin(horizontAngle));
				particle.rotationAxis.z = (float)(elementLength * Math.cos(horizontAngle));
				
				particle.rotationSpeed = _minRotationSpeed + (_maxRotationSpeed - _minRotationSpeed) * rand.nextFloat();
			}
			
			// With start 16, end 0 and a lifetime of 800 ms, this is -0.02 per ms, so the particle
			// is at 8 after 400 ms and reaches 0 as it dies.
			particle.transparencySpeed = (_endTransparency - _startTransparency) / particle.maxLifetime;
			
			if(_hasScale)
			{
				// With start 3 and end 0.2 over 800 ms, the rate is -0.0035 per ms, giving scale
				// 1.6 at 400 ms.
				particle.scaleSpeed = (_endScale - _startScale) / particle.maxLifetime;
			}
		}	
	}
	
	@Override
	public void animate(int deltaTime)
	{
		if(!_isAnimationEnabled)
		{
			return;
		}
		
		_currentTime += deltaTime;
		// The whole emitter ends once _maxLifetime has passed. Every particle's lifetime is below
		// that value, so all particles have died by then; a long frame can pass the end before a
		// particle's death was shown, so all are hidden here. The receiver is notified only once,
		// because animation is disabled from then on.
		if(_currentTime > _maxLifetime)
		{
			_isAnimationEnabled = false;
			setVisibility(false);
			if(_animEventReceiver != null)
			{
				_animEventReceiver.OnAnimationEnd(this);
			}
			return;
		}
		
		for (Particle particle : _particles) 
		{
			if(particle.isDeath)
			{
				continue;
			}
			// A particle is marked dead on the first frame that takes it past its lifetime and is
			// skipped from then on; applyParametersToObjects hides it.
			particle.currentLifetime += deltaTime;
			if(particle.currentLifetime > particle.maxLifetime)
			{
				particle.isDeath = true;
			}
			else
			{			
				// Position is recomputed from total lifetime instead of being incremented, so
				// frame timing does not accumulate error. With speed 0.007, an x direction of 1
				// and 1000 ms, the offset is 7 units.
				particle.currentPosition.x = particle.currentLifetime * particle.moveDirection.x * particle.speed;
				particle.currentPosition.y = particle.currentLifetime * particle.moveDirection.y * particle.speed;
				particle.currentPosition.z = particle.currentLifetime * particle.moveDirection.z * particle.speed;			
												
				if(_hasRotation)
				{
					particle.rotationAngle = particle.rotationSpeed * particle.currentLifetime;
				}
				
				if(_hasScale)
				{
					particle.currentScale = _startScale + particle.scaleSpeed * particle.currentLifetime;
				}
				
				particle.currentTransparency = _startTransparency + particle.transparencySpeed * particle.currentLifetime;
			}		
		}
		
		applyParametersToObjects();
	}
	
	private void applyParametersToObjects()
	{
		for (Particle particle : _particles) 
		{
			if(particle.isDeath)
			{
				particle._object.setVisibility(false);
			}
			else
			{
				particle._object.clearTranslation();
				particle._object.translate(particle.currentPosition);
							
				if(_hasRotation)
				{
					particle._object.clearRotation();
					particle._object.rotateAxis(particle.rotationAxis, particle.rotationAngle);
				}
				if(_hasScale)
				{
					particle._object.setScale(particle.currentScale);
				}
				// Negative values are not passed on, so the object keeps its last non-negative
				// level. The float is truncated, so 7.9 becomes 7.
				if(particle.currentTransparency >= 0)
				{
					particle._object.setTransparency((int)particle.currentTransparency);
				}
			}			
		}
	}
	
	public Particle[] getParticles()
	{
		return _particles;
	}
	
	/**
	 * Builds a fresh emitter with its own graphics and the same settings. Particle data are not
	 * copied, so prepareData must be called on the result before it plays.
	 */
	public ExplosionParticleEmiter referenceCopy()
	{
		ExplosionParticleEmiter result = new ExplosionParticleEmiter(_particles.length, _baseElementSize, _textureId);
		result._currentTime = 0;
		result._startTransparency = _startTransparency;
		result._endTransparency = _endTransparency;
		result._startScale = _startScale;
		result._endScale = _endScale;
		result._hasRotation = _hasRotation;
		result._hasScale = _hasScale;
		result._minLifetime = _minLifetime;
		result._maxLifetime = _maxLifetime;
		result._minRotationSpeed = _minRotationSpeed;
		result._maxRotationSpeed = _maxRotationSpeed;
		result._minSpeed = _minSpeed;
		result._maxSpeed = _maxSpeed;
		result._maxHorizontalAngle = _maxHorizontalAngle;
		result._verticalAngleFrom = _verticalAngleFrom;
		result._verticalAngleTo = _verticalAngleTo;
		return result;
	}

	@Override
	public void addToWorld(World world)
	{
		// Only the template is hidden, since its clones carry the visible sprites. The flag stops
		// the objects from being added to the world twice.
		_particleGraphic.setVisibility(false);
		if(_isOnScene)
		{
			return;
		}
		world.addObject(_particleGraphic);
		for(Particle particle : _particles)
		{
			world.addObject(particle._object);
		}
		_isOnScene = true;
	}

	@Override
	public int getID()
	{
		return _id;
	}

	@Override
	public void setID(int id)
	{
		_id = id;
	}

	@Override
	public void setAnimationEnabled(boolean enabled)
	{
		_isAnimationEnabled = enabled;
	}

	@Override
	public boolean getAnimationEnabled()
	{
		return _isAnimationEnabled;
	}

	@Override
	public void setPosition(float x, float y, float z)
	{
		_particleGraphic.clearTranslation();
		_particleGraphic.translate(x, y, z);
	}

	@Override
	public void setRotation(float angle, float x, float y, float z)
	{
	
	}

	@Override
	public void setVisibility(boolean visible)
	{
		// Changes the particle objects only; the template's visibility is left as it is.
		_isVisible = visible;
		for(Particle particle : _particles)
		{
			particle._object.setVisibility(visible);
		}
	}

	@Override
	public void setScale(float x, float y, float z)
	{
	
	}

	@Override
	public void setAnimationSequence(int index, boolean infinite)
	{
		
	}

	@Override
	public int getAnimationSequence()
	{
		return 0;
	}

	@Override
	public boolean isVisible()
	{
		return _isVisible;
	}

	@Override
	public void setTexture(String texture)
	{
		
	}

	@Override
	public IAnimatedObject cloneObject()
	{
		return null;
	}

	@Override
	public void setAnimationLooped(boolean looped)
	{

	}

	@Override
	public boolean isAnimationLooped()
	{
		return false;
	}

	@Override
	public float getAnimationSpeed()
	{
		return 0;
	}

	@Override
	public void setAnimationSpeed(float speed)
	{
		
	}

	@Override
	public void setAnimEventReceiver(
			IAnimationEventReceiver eventReceiver)
	{
		_animEventReceiver = eventReceiver;
	}

	@Override
	public void setColor(float r, float g, float b, float a)
	{
		
	}

	@Override
	public void removeFromWorld(World world)
	{
		world.removeObject(_particleGraphic);
		for(Particle particle : _particles)
		{
			world.removeObject(particle._object);
		}	
		_isOnScene = false;
	}

	@Override
	public void setPositionOffsett(float x, float y, float z)
	{

	}
	
	public boolean isAnimationEnabled()
	{
		return _isAnimationEnabled;
	}

	@Override
	public SimpleVector getPosition()
	{
		return _particleGraphic.getTranslation();
	}

	public boolean isOnScene()
	{
		return _isOnScene;
	}

	@Override
	public void resetRotation() 
	{
		
	}

	@Override
	public void resetAnimation()
	{
		reset();
	}
}
