/*
 * One RecyclerView adapter serves five kinds of list, and the fixed `type` chosen at construction
 * picks the branch in every callback. onCreateViewHolder inflates one layout per type, finds each
 * required child view, wraps them in a binding and a holder, and attaches click or touch
 * listeners. onBindViewHolder then reads the entry at the position out of `source` and writes its
 * state into those views. getItemCount and onBindViewHolder both read `source`, so it must hold
 * the matching object before the first layout. onViewRecycled clears view state that binding
 * leaves behind for types 1 and 2.
 */
package app.home.drawer

import androidx.core.content.ContextCompat
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.actions.ViewAction
import app.common.CallbackDispatcher
import app.core.DisplayUtils
import u5.CourseTask
import app.dialogs.UpdateDialogSpec
import app.iap.ItemClickListener
import app.lesson.ui.LessonState
import app.lesson.ui.TaskViewHolder
import app.listeners.SwitchClickListener

import app.quiz.AnswerListener
import app.sections.SectionViewHolder
import app.selrovex.SongItemViewHolder
import app.selrovex.SelrovexProgressFilter
import app.ui.binding.CaptionBinding
import app.ui.binding.ControlsBinding
import app.ui.binding.DonutPanelBinding
import app.ui.binding.ModeBinding
import app.ui.binding.SongItemBinding
import app.ui.binding.LessonInfoTaskBinding
import app.ui.click.TouchHighlightListener
import util.ListUtils
import com.bumptech.glide.Glide
import app.util.ViewUtils
import com.bumptech.glide.util.Preconditions
import com.galmefen.piano.keyboard.course.model.BaseCourseEntity.Status
import com.galmefen.piano.keyboard.course.model.Lesson
import com.galmefen.piano.keyboard.course.model.Task
import com.galmefen.piano.keyboard.home.drawer.HomeSideMenuFragmentVC.SecondaryItemId
import com.galmefen.piano.keyboard.home.drawer.SideMenuItem.State
import com.galmefen.piano.keyboard.home.drawer.SideMenuItem.Type
import com.galmefen.piano.keyboard.selrovex.model.RecordPromotion.PromotionStyle
import com.galmefen.piano.keyboard.utils.ui.FadingEdgeRecycler
import com.galmefen.piano.keyboard.utils.ui.donutprogress.DonutProgress
import lessons.flow.LessonItemState
import lessons.flow.LessonViewHolder
import lessons.flow.LessonsViewController

/**
 * Holds no item data of its own: counts and entries are read from `source` again on every call, so
 * RecyclerView sees a change in that object only after one of the adapter's notify methods is
 * called.
 */
class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

  // Which list this adapter shows: 0 side menu, 1 lesson tasks, 2 lessons, 3 songs, else answers.
  @JvmField
  val type: Int

  /**
   * Expected per type: HomeSideMenuViewModel (0), LessonState (1), LessonsViewController (2), a List of
   * CourseTask (3), a List of CharSequence (anything else). A mismatch fails the casts with
   * ClassCastException, and null fails them with NullPointerException.
   */
  @JvmField
  var source: Any? = null

  /**
   * Kept as Any, so any reader must cast it to the listener type it expects; in this file only the
   * answers constructor assigns it.
   */
  @JvmField
  var listener: Any? = null

  /**
   * Used for types 0 to 3 (any other value falls into the answers branches); `source` stays null
   * here and must be assigned before the RecyclerView first asks for a count.
   */
  constructor(type: Int) : super() {
    this.type = type
  }

  /**
   * Fixes type at 4, which lands in every else branch, and supplies both the answers and the
   * listener at once, so no further setup is needed; every element of the list must be a
   * CharSequence, because each bind casts it.
   */
  constructor(answers: List<*>, listener: AnswerListener) : super() {
    type = 4
    source = answers
    this.listener = listener
  }

  /**
   * The count is computed afresh on each call, so for type 0 buildSecondaryItems runs here and
   * again for each bound row; the two lists must agree in size and order, or positions taken from
   * the count index past the end in onBindViewHolder.
   */
  override fun getItemCount(): Int = when (type) {
    0       -> (source as HomeSideMenuViewModel).buildSecondaryItems().size
    1       -> (source as LessonState).lesson.tasks.size
    2       -> (source as LessonsViewController).levels.size
    3       -> (source as List<*>).size
    else    -> (source as List<*>).size
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    when (type) {

      // Type 2 requires the host to be a FadingEdgeRecycler; the cast throws ClassCastException
      // for any other RecyclerView, while the other types accept any.
      2 -> {
        val recycler = recyclerView as FadingEdgeRecycler
        return
      }

      else -> Unit
    }
    return
  }

  /**
   * Each branch casts the holder to the class that the same branch of onCreateViewHolder builds,
   * so the two whens must change together; a holder class swapped in only one of them fails with
   * ClassCastException at bind time.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (type) {


      0 -> {
        holder as SideMenuViewHolder
        // The whole secondary list is rebuilt just to read one entry, and that entry must be a
        // SideMenuEntry or the cast fails.
        val item = (source as HomeSideMenuViewModel).buildSecondaryItems()[position] as SideMenuEntry
        val itemView = holder.itemView

        val isTablet = DisplayUtils.isTablet(itemView.context)
        val label = item.titleRes
        val layoutBinding = holder.binding

        val text = layoutBinding.textTwo
        text.setText(itemView.context.getString(label))
        text.setSelected(item.state === State.SELECTED)
        text.setEnabled(!item.isDisabled)

        // Primary rows keep mixed case and secondary rows are upper-cased; these whens over Type
        // have no else, so adding a Type value stops compilation until each of them handles it.
        text.setAllCaps(
          when (item.type) {
            Type.PRIMARY   -> false
            Type.SECONDARY -> true
          }
        )
        text.setTextAppearance(
          when (item.type) {
            Type.PRIMARY   -> 2132017614
            Type.SECONDARY -> 2132017615
          }
        )

        // One pixel size serves as both width and height of the icon, picked from four dimensions
        // by item type and by whether the device counts as a tablet.
        val res =
          itemView.context.resources.getDimensionPixelSize(
            when (item.type) {
              Type.PRIMARY   -> if (!isTablet) 2131165829 else 2131165830
              Type.SECONDARY -> if (!isTablet) 2131165831 else 2131165832
            }
          )

        val disabled = item.isDisabled
        // The drawable must be a BitmapDrawable or this cast throws; its bitmap is scaled with
        // filtering to a res by res square and wrapped in a new BitmapDrawable, so the tint below
        // goes on that new object and not on the one loaded from resources.
        val icon = ContextCompat.getDrawable(itemView.context, item.iconRes) as BitmapDrawable
        val drawable2 = BitmapDrawable(
          itemView.resources,
          Bitmap.createScaledBitmap(icon.bitmap, res, res, true)
        )

        if (disabled) {
          drawable2.setTint(itemView.context.getColor(2131100584))
        } else {
          drawable2.setTint(itemView.context.getColor(2131100576))
        }

        text.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null)

        // Only a selected primary row gets a background; every other row sets null, which also
        // clears a background that a reused holder kept from its previous item.
        val background =
          if (item.state === State.SELECTED && item.type === Type.PRIMARY) {
            ContextCompat.getDrawable(itemView.context, 2131230895)
          } else null
        layoutBinding.layout.setBackground(background)

        val id = item.id
        layoutBinding.titleView.apply {

          // 0 and 8 are View.VISIBLE and View.GONE; the same pair sets visibility throughout this
          // file.
          visibility = if (item.visible) 0 else 8
          setEnabled(!item.isDisabled)

          setTextAppearance(if (id === SecondaryItemId.COMMUNITY) 2132017613 else 2132017612)

          (getBackground().mutate() as? GradientDrawable)?.setColor(
            ContextCompat.getColor(context, if (id === SecondaryItemId.COMMUNITY) 2131100576 else 2131100560)
          )

          // Text is set only for enabled items; a disabled item leaves the view's current text as
          // it is.
          if (!item.isDisabled) {
            setText(
              itemView.context.getText(
                when (item.type) {
                  // The primary label is picked by comparing the row's title resource with one
                  // fixed id, the same id that decides imageOne's visibility below.
                  Type.PRIMARY   -> if (label == 2131952131) 2131951939 else 2131951858
                  Type.SECONDARY -> when (id) {
                    SecondaryItemId.COMMUNITY -> 2131952125
                    else                      -> 2131951858
                  }
                }
              )
            )
          }
        }

        // Each indicator's visibility is set both ways on every bind, so nothing shows through
        // from the item a recycled holder showed before.
        layoutBinding.imageTwo.visibility =
          if (!item.isDisabled && item.visible && id !== SecondaryItemId.COMMUNITY) 0 else 8
        layoutBinding.imageOne.visibility =
          if (label == 2131952131 && item.isDisabled) 0 else 8
        layoutBinding.imageFour.visibility = if (item.showInputWarning) 0 else 8
        layoutBinding.imageThree.visibility =
          if (item.showBadge && !item.isDisabled) 0 else 8
        return
      }


      1 -> {
        holder as TaskViewHolder
        val lesson = (source as LessonState).lesson
        val task = lesson.tasks[position] as Task
        val itemView = holder.itemView
        val resources = itemView.resources

        // All six sizes switch together on isFFTask, giving fast-forward tasks their own card
        // geometry; they are rewritten on every bind because one holder can be reused for normal
        // and fast-forward tasks alike.
        val width = resources.getDimensionPixelSize(if (task.isFFTask) 2131165764 else 2131165771)
        val height = resources.getDimensionPixelSize(if (task.isFFTask) 2131165763 else 2131165769)
        val wingHeight = resources.getDimensionPixelSize(if (task.isFFTask) 2131165762 else 2131165767)
        val imageSize = resources.getDimensionPixelSize(if (task.isFFTask) 2131165765 else 2131165774)
        val taskTopMargin = resources.getDimensionPixelSize(if (task.isFFTask) 2131165756 else 2131165821)
        val subtitleBottomMargin =
          resources.getDimensionPixelSize(if (task.isFFTask) 2131165766 else 2131165783)

        // taskRoot and taskSubtitle must carry MarginLayoutParams for the margin writes to
        // succeed; the existing params objects are changed in place rather than replaced.
        val params = holder.taskRoot.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin = taskTopMargin
        params.width = width
        params.height = height
        val wingParams = holder.taskWing.layoutParams
        wingParams.width = width
        wingParams.height = wingHeight
        val imageParams = holder.taskImage.layoutParams
        imageParams.width = imageSize
        imageParams.height = imageSize
        (holder.taskSubtitle.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
          subtitleBottomMargin

        holder.taskTitle.apply {
          setText(task.title)

          // Fast-forward tasks take one fixed title colour whatever their lock state; the rest
          // switch on isLocked.
          val textColor = if (task.isFFTask) {
            2131100530
          } else {
            if (task.isLocked) 2131099844 else 2131099801
          }
          setTextColor(context.getColor(textColor))
        }

        holder.taskSubtitle.run {
          setTextColor(context.getColor(if (task.isFFTask) 2131100531 else 2131099823))
          text = task.subtitle
        }

        val premium = task.isLockedPremium

        // Each of the three ordinary task types has one image for the premium lock and one per
        // Status, while FAST_FORWARD has a single image whatever its status or premium flag; the
        // whens are exhaustive over Task.Type and Status, so a new constant must be handled here.
        val i2 = when (task.type) {

          Task.Type.VIDEO -> {
            if (premium) {
              2131231491
            } else {
              when (task.status) {
                Status.UNLOCKED  -> 2131231488
                Status.COMPLETED -> 2131231489
                Status.LOCKED    -> 2131231490
              }
            }
          }

          Task.Type.KEYBOARD -> {
            if (premium) {
              2131231195
            } else {
              when (task.status) {
                Status.UNLOCKED  -> 2131231192
                Status.COMPLETED -> 2131231193
                Status.LOCKED    -> 2131231194
              }
            }
          }

          Task.Type.MUSIC -> {
            if (premium) {
              2131231402
            } else {
              when (task.status) {
                Status.UNLOCKED  -> 2131231399
                Status.COMPLETED -> 2131231400
                Status.LOCKED    -> 2131231401
              }
            }
          }

          Task.Type.FAST_FORWARD -> 2131231206
        }

        holder.taskImage.setImageResource(i2)

        holder.taskWing.background = ContextCompat.getDrawable(
          holder.taskWing.context,
          if (task.isFFTask) 2131230866 else 2131230867
        )

        // One of two values is stored on the holder by isFFTask; this adapter never reads it back.
        holder.resourceId = if (task.isFFTask) 2130772022 else 2130772021

        // A fast-forward task always gets the same icon background that a LOCKED ordinary task
        // gets.
        val drawable = if (task.isFFTask) {
          2131230904
        } else {
          if (task.isLockedPremium) {
            2131231499
          } else {
            when (task.status) {
              Status.UNLOCKED,
              Status.COMPLETED -> 2131231497
              Status.LOCKED    -> 2131230904
            }
          }
        }

        holder.taskIcon.background = holder.taskIcon.context.getDrawable(drawable)

        // Fast-forward tasks follow the lesson's premium lock, other tasks their own.
        val unavailable =
          if (task.isFFTask) lesson.isUnavailableBecauseOfPremium else task.isUnavailableBecauseOfPremium

        with(holder.taskTag) {

          // The tag appears only for tasks that are not fast-forward, and it is shown again
          // explicitly so a recycled holder that last held a fast-forward task does not stay
          // hidden.
          if (task.isFFTask) {
            visibility = 8
          } else {
            visibility = 0

            // Tint priority is FAST_FORWARD type, then premium lock, then Status when the task is
            // available; an unavailable task without the premium lock gets the same tint as an
            // UNLOCKED one, so an available UNLOCKED task and a premium-unavailable unlocked task
            // look alike here.
            val i1 = if (task.type === Task.Type.FAST_FORWARD) {
              2131100570
            } else if (task.isLockedPremium) {
              2131100285
            } else if (!unavailable) {
              when (task.status) {
                Status.UNLOCKED  -> 2131099840
                Status.COMPLETED -> 2131100538
                Status.LOCKED    -> 2131099844
              }
            } else 2131099840

            backgroundTintList = ContextCompat.getColorStateList(context, i1)

            // Icon priority differs from the tint: premium lock first, then unavailability, then
            // Status, so an unavailable task shows the unavailable icon even when its status is
            // COMPLETED.
            val tagIcon =
              if (task.isLockedPremium) {
                2131231160
              } else if (unavailable) {
                2131231143
              } else {
                when (task.status) {
                  Status.UNLOCKED  -> 2131231162
                  Status.COMPLETED -> 2131231158
                  Status.LOCKED    -> 2131231160
                }
              }

            setCompoundDrawablesWithIntrinsicBounds(0, 0, tagIcon, 0)

            // Unavailability overrides Status for the label, e.g. a COMPLETED task blocked by
            // premium reads the unavailable text, not the completed one.
            val id =
              if (unavailable) {
                2131952107
              } else {
                when (task.status) {
                  Status.UNLOCKED  -> 2131951689
                  Status.COMPLETED -> 2131951656
                  Status.LOCKED    -> 2131951657
                }
              }
            text = if (task.isFFTask) "" else context.getString(id)
          }
        }

        ViewUtils.setVisibleOrGone(holder.fastForwardMark, task.isFFTask)

        // Stars show only when the task asks for them and is not blocked by premium, and the three
        // views are shown or hidden together.
        val scored = task.shouldShowStars && !unavailable

        ViewUtils.setVisibleOrGone(holder.taskStar2, scored)
        ViewUtils.setVisibleOrGone(holder.taskStar3, scored)
        ViewUtils.setVisibleOrGone(holder.taskStar1, scored)

        // All three stars reset to the empty image first, then each passed threshold rewrites all
        // three; for a score of 2.4 the first two checks pass, leaving taskStar2 and taskStar3
        // filled and taskStar1 empty, and a score below 1 leaves all three empty.
        if (scored) {

          holder.taskStar2.setImageResource(2131231196)
          holder.taskStar3.setImageResource(2131231196)
          holder.taskStar1.setImageResource(2131231196)

          val score = task.score

          with(holder) {

            if (score >= 1.0f) {
              taskStar2.setImageResource(2131231205)
              taskStar3.setImageResource(2131231196)
              taskStar1.setImageResource(2131231196)
            }

            if (score >= 2.0f) {
              taskStar2.setImageResource(2131231205)
              taskStar3.setImageResource(2131231205)
              taskStar1.setImageResource(2131231196)
            }

            if (score >= 3.0f) {
              taskStar2.setImageResource(2131231205)
              taskStar3.setImageResource(2131231205)
              taskStar1.setImageResource(2131231205)
            }
          }
        }

        // The premium icon is visible exactly when the task counts as unavailable by the rule
        // chosen above.
        ViewUtils.setVisibleOrGone(holder.premiumIcon, unavailable)
        return
      }


      2 -> {
        holder as LessonViewHolder
        val lesson = (source as LessonsViewController).levels[position] as Lesson
        val session = source as LessonsViewController
        val levels = session.levels

        // ListUtils.elementAfter gets the index indexOf finds for this lesson, i.e. the first
        // equal entry or -1 when absent, not `position`.
        val nextLevel = ListUtils.elementAfter(levels.indexOf(lesson), levels) as Lesson?

        val isActiveLevelLocked = lesson.isCompleted && (nextLevel != null) && nextLevel.isLocked

        val isLast = (source as LessonsViewController).levels.lastIndex == position

        val model = LessonItemState(lesson)

        holder.lessonNumberView.text = lesson.number.toString()

        holder.titleView.text = lesson.title ?: ""
        holder.titleView.setTextColor(
          holder.itemView.resources.getColor(if (lesson.isLocked) 2131100583 else 2131100576, null)
        )

        // The pulse runs only for unlocked items; otherwise the view is hidden and the animation
        // cancelled, so a reused holder does not keep animating from its previous item.
        with(holder.radialAnimView) {
          if (model.unlocked) {
            visibility = 0
            startAnimation(holder.fadeAnimation)
          } else {
            visibility = View.INVISIBLE
            holder.fadeAnimation.cancel()
          }
        }

        ViewUtils.setVisibleOrInvisible(holder.connectingLine, !isLast)

        // At that edge the connecting line's image is set through a ViewAction run just before the
        // next draw, with the holder and model; every other row sets the model's icon at once.
        if (isActiveLevelLocked) {
          ViewUtils.runBeforeNextDraw(holder.connectingLine, ViewAction(5, holder, model))
        } else {
          holder.connectingLine.setImageResource(model.iconResId())
        }

        holder.connectingLineMask.visibility = View.INVISIBLE

        // The last card gets right padding equal to holder.cardWidth; other rows reset it to zero,
        // because holders move between positions.
        if (isLast) {
          holder.itemView.setPadding(0, 0, holder.cardWidth, 0)
        } else {
          holder.itemView.setPadding(0, 0, 0, 0)
        }

        // Icon priority is premium unavailability, then canFastForward, then Status, so a lesson
        // that can be fast-forwarded shows that icon whatever its status.
        val res =
          if (lesson.isUnavailableBecauseOfPremium) {
            2131231114
          } else if (lesson.canFastForward) {
            2131231112
          } else {
            when (lesson.status) {
              Status.LOCKED    -> 2131231113
              Status.COMPLETED -> 2131231110
              Status.UNLOCKED  -> 2131231111
            }
          }
        holder.iconView.setImageResource(res)

        val progressView = holder.progressView

        // The unfinished stroke colour singles out UNLOCKED, while the finished one singles out
        // COMPLETED; both fall back to one shared colour for the other statuses.
        progressView.setUnfinishedStrokeColor(
          progressView.context.getColor(
            when (lesson.status) {
              Status.UNLOCKED -> 2131099677
              else            -> 2131100575
            }
          )
        )

        progressView.setFinishedStrokeColor(
          progressView.context.getColor(
            when (lesson.status) {
              Status.COMPLETED -> 2131100589
              else             -> 2131100285
            }
          )
        )

        holder.lessonNumberView.setTextColor(
          holder.lessonNumberView.context.getColor(
            when (lesson.status) {
              Status.UNLOCKED -> 2131099840
              else            -> 2131100573
            }
          )
        )

        // Unlike the task stars, each star here is set on its own: a score of 2.4 fills the left
        // and middle stars and leaves the right one empty; an incomplete lesson always shows three
        // empty stars.
        if (lesson.isCompleted) {
          val score = lesson.score

          holder.starLeftView.setImageResource(2131231451)
          holder.starMiddleView.setImageResource(2131231455)
          holder.starRightView.setImageResource(2131231459)

          if (score >= 1.0) holder.starLeftView.setImageResource(2131231453)
          if (score >= 2.0) holder.starMiddleView.setImageResource(2131231457)
          if (score >= 3.0) holder.starRightView.setImageResource(2131231461)
        } else {
          holder.starLeftView.setImageResource(2131231451)
          holder.starMiddleView.setImageResource(2131231455)
          holder.starRightView.setImageResource(2131231459)
        }

        // completedPercentage is passed as a Float without clamping, so its range is whatever the
        // lesson supplies.
        progressView.setProgress(lesson.completedPercentage.toFloat())
        return
      }


      3 -> {
        holder as SongItemViewHolder
        val task = (source as List<*>)[position] as CourseTask
        // The filter wraps the task and supplies the promotion, the lock state and the Task whose
        // score fills the stars below.
        val filter = SelrovexProgressFilter(task)

        holder.titleView.text = task.title
        holder.artistView.text = task.artist

        with(holder.coverImage) {

          val context = getContext()

          // The same null check Glide makes itself, with Glide's message: it throws if the cover
          // view has no context.
          Preconditions.checkNotNull(
            context,
            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed)."
          )

          // The request manager comes from the view's context, and into(this) replaces any request
          // still pending on this ImageView from its previous item.
          val fetcher = Glide.get(context).requestManagerRetriever.get(context)
          val coverUrl = task.coverUrl

          fetcher
            .asDrawable()
            .load(coverUrl)
            .apply(holder.imageOptions)
            .into(this)
        }

        val promotion = filter.promotion
        val isMatched = promotion.isActive

        // Invisible rather than gone, so the label keeps its space; when there is no promotion its
        // text and colours are left untouched.
        ViewUtils.setVisibleOrInvisible(holder.labelView, isMatched)

        if (isMatched) {
          holder.labelView.run {

            // The promotion text must be a String and its style a PromotionStyle, or these casts
            // throw; text and stroke colours each come from their own exhaustive when over the
            // five styles.
            text = promotion.text as String

            val style = promotion.style as PromotionStyle

            setTextColor(
              ContextCompat.getColor(
                context,
                when (style) {
                  PromotionStyle.DARK   -> 2131099749
                  PromotionStyle.WHITE  -> 2131099799
                  PromotionStyle.ORANGE -> 2131100589
                  PromotionStyle.GREEN  -> 2131099838
                  PromotionStyle.BLUE   -> 2131099683
                }
              )
            )

            // mutate() keeps the stroke change on this label's copy of the background; unlike the
            // play button, a background that is not a GradientDrawable throws here.
            val labelBackground = background.mutate() as GradientDrawable
            val stroke = resources.getDimensionPixelSize(2131166626)
            val color =
              when (style) {
                PromotionStyle.DARK   -> 2131099751
                PromotionStyle.WHITE  -> 2131099800
                PromotionStyle.ORANGE -> 2131100590
                PromotionStyle.GREEN  -> 2131099839
                PromotionStyle.BLUE   -> 2131099684
              }
            labelBackground.setStroke(stroke, ContextCompat.getColor(context, color))
          }
        }

        // Same reset-then-overwrite pattern as the task stars: a score of 2.0 fills star1 and
        // star2 and leaves star3 empty.
        holder.star1.setImageResource(2131231403)
        holder.star2.setImageResource(2131231403)
        holder.star3.setImageResource(2131231403)

        val score = (filter.task as Task).score

        with(holder) {

          if (score >= 1.0f) {
            star1.setImageResource(2131231404)
            star2.setImageResource(2131231403)
            star3.setImageResource(2131231403)
          }

          if (score >= 2.0f) {
            star1.setImageResource(2131231404)
            star2.setImageResource(2131231404)
            star3.setImageResource(2131231403)
          }

          if (score >= 3.0f) {
            star1.setImageResource(2131231404)
            star2.setImageResource(2131231404)
            star3.setImageResource(2131231404)
          }
        }

        // The lock state picks both the play button's left icon and its fill colour; isLocked() is
        // read separately for each.
        val lock = if (filter.isLocked()) 2131231157 else 2131231134

        with(holder.playButton) {

          setCompoundDrawablesWithIntrinsicBounds(lock, 0, 0, 0)

          (background.mutate() as? GradientDrawable)?.setColor(
            ContextCompat.getColor(context, if (filter.isLocked()) 2131099835 else 2131100580)
          )
        }
        return
      }


      else -> {
        holder as SectionViewHolder
        // Each answer entry must be a CharSequence, and a new click listener holding the position
        // at bind time is attached on every bind.
        val title = (source as List<*>)[position] as CharSequence
        holder.textView.text = title
        holder.itemView.setOnClickListener(ItemClickListener(this, position, 1))
        return
      }
    }
  }

  /**
   * viewType is not consulted: the adapter's type alone picks the layout, so an instance only ever
   * makes one kind of holder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    when (type) {

      0 -> {
        val binding = ControlsBinding.bind(
          LayoutInflater.from(parent.context).inflate(2131558536, parent, false)
        )
        val holder = SideMenuViewHolder(binding)
        // Listeners set here stay with the holder across every later rebind.
        holder.itemView.setOnClickListener(SwitchClickListener(1, this, holder))
        return holder
      }

      1 -> {
        val view = LayoutInflater.from(parent.context).inflate(2131558533, parent, false)
        // missingId is updated just before each lookup, so when one returns null the break leaves
        // the do-while(false) and the exception below names exactly the id that was not found.
        var missingId = 2131362321
        bind@ do {
          val taskImage = DisplayUtils.findChildViewById(view, 2131362321) as ImageView? ?: break@bind
          missingId = 2131362336
          val taskWing = DisplayUtils.findChildViewById<View>(view, 2131362336) ?: break@bind
          missingId = 2131362337
          val taskIcon = DisplayUtils.findChildViewById(view, 2131362337) as ImageView? ?: break@bind
          // The inflated root must be a CardView, and it goes into the binding twice, as its first
          // and fifth arguments.
          val taskCard = view as CardView
          missingId = 2131362339
          val taskStar2 = DisplayUtils.findChildViewById(view, 2131362339) as ImageView? ?: break@bind
          missingId = 2131362340
          val taskStar3 = DisplayUtils.findChildViewById(view, 2131362340) as ImageView? ?: break@bind
          missingId = 2131362341
          val taskStar1 = DisplayUtils.findChildViewById(view, 2131362341) as ImageView? ?: break@bind
          missingId = 2131362342
          val taskSubtitle = DisplayUtils.findChildViewById(view, 2131362342) as TextView? ?: break@bind
          missingId = 2131362343
          val taskTitle = DisplayUtils.findChildViewById(view, 2131362343) as TextView? ?: break@bind
          missingId = 2131362344
          val taskTag = DisplayUtils.findChildViewById(view, 2131362344) as TextView? ?: break@bind
          missingId = 2131362345
          val taskKnob = DisplayUtils.findChildViewById<View>(view, 2131362345) ?: break@bind
          missingId = 2131362347
          val taskDivider = DisplayUtils.findChildViewById(view, 2131362347) as ImageView? ?: break@bind

          // The constructor takes views by position, so the argument order must match the
          // binding's parameter order exactly.
          val binding = LessonInfoTaskBinding(
            taskCard,
            taskImage,
            taskWing,
            taskIcon,
            taskCard,
            taskStar2,
            taskStar3,
            taskStar1,
            taskSubtitle,
            taskTitle,
            taskTag,
            taskKnob,
            taskDivider
          )

          val holder = TaskViewHolder(binding)
          // The holder gets both a touch listener and a click listener on the same item view.
          val listener = TouchHighlightListener(holder, 1)
          holder.itemView.setOnTouchListener(listener)
          holder.itemView.setOnClickListener(SwitchClickListener(3, this, holder))
          return holder
        } while (false)
        // Reached only through a break, after which missingId holds the id that was not found.
        throw NullPointerException(
          "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
      }

      2 -> {
        val view = LayoutInflater.from(parent.context).inflate(2131558532, parent, false)
        var missingId = 2131362300
        // Two nested do-while(false) blocks: the inner one resolves the panel's children and
        // reports a failure through panelMissingId, the outer one covers the panel itself and the
        // two views looked up on the root.
        outer@ do {
          val panel = DisplayUtils.findChildViewById<View>(view, 2131362300) ?: break@outer
          val frameLayout = panel as ConstraintLayout
          var panelMissingId = 2131362332
          inner@ do {
            val findViewById = DisplayUtils.findChildViewById<View>(panel, 2131362332) ?: break@inner
            panelMissingId = 2131362333
            val findViewById2 = DisplayUtils.findChildViewById(panel, 2131362333) as ImageView? ?: break@inner
            panelMissingId = 2131362334
            val findViewById3 = DisplayUtils.findChildViewById(panel, 2131362334) as ImageView? ?: break@inner
            panelMissingId = 2131362335
            val findViewById4 = DisplayUtils.findChildViewById(panel, 2131362335) as ImageView? ?: break@inner
            panelMissingId = 2131362346
            val findViewById5 = DisplayUtils.findChildViewById(panel, 2131362346) as TextView? ?: break@inner
            panelMissingId = 2131362348
            val findViewById6 = DisplayUtils.findChildViewById(panel, 2131362348) as DonutProgress? ?: break@inner
            panelMissingId = 2131362349
            val findViewById7 = DisplayUtils.findChildViewById(panel, 2131362349) as ImageView? ?: break@inner
            panelMissingId = 2131362350
            val findViewById8 = DisplayUtils.findChildViewById(panel, 2131362350) as ImageView? ?: break@inner
            panelMissingId = 2131362351
            val findViewById9 = DisplayUtils.findChildViewById(panel, 2131362351) as ImageView? ?: break@inner
            panelMissingId = 2131362352
            val findViewById10 = DisplayUtils.findChildViewById(panel, 2131362352) as ImageView? ?: break@inner

            val donutPanelBinding =
              DonutPanelBinding(
                frameLayout,
                findViewById,
                findViewById2,
                findViewById3,
                findViewById4,
                findViewById5,
                findViewById6,
                findViewById7,
                findViewById8,
                findViewById9,
                findViewById10
              )

            // These lookups sit inside the inner block but break to the outer one, so their
            // failures are reported with missingId and the root's resources.
            missingId = 2131362357
            val textView = DisplayUtils.findChildViewById(view, 2131362357) as TextView? ?: break@outer
            missingId = 2131362358
            val imageView = DisplayUtils.findChildViewById(view, 2131362358) as ImageView? ?: break@outer

            val binding = view as FrameLayout
            val holder = LessonViewHolder(
              ModeBinding(
                binding,
                donutPanelBinding,
                textView,
                imageView
              ),
              (source as LessonsViewController).globalSettings.lastAvailableLevelIndex
            )
            holder.itemView.setOnClickListener(SwitchClickListener(4, this, holder))
            return holder
          } while (false)
          throw NullPointerException(
            "Missing required view with ID: " + panel.resources.getResourceName(panelMissingId)
          )
        } while (false)
        throw NullPointerException(
          "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
      }

      3 -> {
        val view = LayoutInflater.from(parent.context).inflate(2131558537, parent, false)
        var missingId = 2131362366
        bind@ do {
          val labelView = DisplayUtils.findChildViewById(view, 2131362366) as TextView? ?: break@bind
          missingId = 2131362367
          // The guideline is looked up only to confirm it exists; its reference is not kept.
          DisplayUtils.findChildViewById(view, 2131362367) as Guideline? ?: break@bind
          missingId = 2131362368
          val coverImage = DisplayUtils.findChildViewById(view, 2131362368) as ImageView? ?: break@bind
          missingId = 2131362369
          val artistView = DisplayUtils.findChildViewById(view, 2131362369) as TextView? ?: break@bind
          missingId = 2131362370
          val titleView = DisplayUtils.findChildViewById(view, 2131362370) as TextView? ?: break@bind
          missingId = 2131362371
          val star1 = DisplayUtils.findChildViewById(view, 2131362371) as ImageView? ?: break@bind
          missingId = 2131362372
          val star2 = DisplayUtils.findChildViewById(view, 2131362372) as ImageView? ?: break@bind
          missingId = 2131362373
          val star3 = DisplayUtils.findChildViewById(view, 2131362373) as ImageView? ?: break@bind
          missingId = 2131362374
          val optionsView = DisplayUtils.findChildViewById(view, 2131362374) as TextView? ?: break@bind

          val binding = SongItemBinding(
            view as ConstraintLayout,
            labelView,
            coverImage,
            artistView,
            titleView,
            star1,
            star2,
            star3,
            optionsView
          )

          val holder = SongItemViewHolder(binding)
          holder.itemView.setOnClickListener(SwitchClickListener(7, holder, this))
          return holder
        } while (false)
        throw NullPointerException(
          "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
      }

      else -> {
        val view = LayoutInflater.from(parent.context).inflate(2131558607, parent, false)
        // Only one child is required, so a plain null check replaces the do-while pattern.
        val textView = DisplayUtils.findChildViewById(view, 2131362495) as TextView?
        if (textView == null) {
          throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(2131362495)
          )
        }
        // The root must be a ConstraintLayout or this cast throws.
        val layout = view as ConstraintLayout
        val binding = CaptionBinding(layout, textView, 1)
        return SectionViewHolder(binding)
      }
    }
  }

  override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    when (type) {


      // onBindViewHolder sets neither visibility nor rotation on the item view, so both are
      // restored here before the holder is reused.
      1 -> {
        holder as TaskViewHolder
        val itemView = holder.itemView
        ViewUtils.setVisibleOrGone(itemView, true)
        itemView.rotation = 0.0f
        return
      }


      // Stops the pulse animation and hides its view, so the animation does not keep running while
      // the holder waits for reuse; other types need no cleanup.
      2 -> {
        holder as LessonViewHolder
        with(holder.radialAnimView) {

          visibility = View.INVISIBLE
          holder.fadeAnimation.cancel()
        }
        return
      }


      else -> Unit
    }
    return
  }

}
