package lessons.flow

/**
 * The activity that hosts the lessons carousel (HomeActivity, whose drawer the carousel's menu
 * button opens). LessonsFragment refuses any other host when it is attached.
 */
interface LessonsFlowHost
